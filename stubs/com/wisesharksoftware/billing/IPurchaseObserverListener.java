// Stand-in for the in-app billing library, which can't be had here: the callbacks a purchase observer receives.
package com.wisesharksoftware.billing;

public interface IPurchaseObserverListener {
	void onBillingSupported(boolean supported);

	void onPurchased(String itemId);

	void onRefunded(String itemId);

	void onCanceled(String itemId);

	void onNone(String itemId);

	void onRequestPurchaseResponseOk();

	void onRequestPurchaseResponseError(Consts.ResponseCode responseCode);

	void onRestoreTransactionsResponseOk();

	void onRestoreTransactionsResponseError(Consts.ResponseCode responseCode);
}
