// Stand-in for the in-app billing library, which can't be had here: no Market to pay, so every purchase is canceled and a restore finds nothing.
package com.wisesharksoftware.billing;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class BillingService extends Service {
	private Context mContext;

	public void setContext(Context context) {
		mContext = context;
	}

	public boolean checkBillingSupported() {
		ResponseHandler.report(l -> l.onBillingSupported(true));
		return true;
	}

	public boolean requestPurchase(final String productId, String developerPayload) {
		ResponseHandler.report(l -> l.onRequestPurchaseResponseOk());
		ResponseHandler.report(l -> l.onCanceled(productId));
		return true;
	}

	public boolean restoreTransactions() {
		ResponseHandler.report(l -> l.onRestoreTransactionsResponseOk());
		ResponseHandler.report(l -> l.onNone(null));
		return true;
	}

	public void unbind() {
		mContext = null;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
