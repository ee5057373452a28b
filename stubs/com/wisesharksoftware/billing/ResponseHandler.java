// Stand-in for the in-app billing library, which can't be had here: routes the service's reports to the registered observer.
package com.wisesharksoftware.billing;

import java.util.function.Consumer;

public class ResponseHandler {
	private static SimplePurchaseObserver sObserver;

	public static synchronized void register(SimplePurchaseObserver observer) {
		sObserver = observer;
	}

	public static synchronized void unregister(SimplePurchaseObserver observer) {
		if (sObserver == observer) {
			sObserver = null;
		}
	}

	static synchronized void report(Consumer<IPurchaseObserverListener> call) {
		if (sObserver != null) {
			sObserver.report(call);
		}
	}

	/** A purchase state change from the Market; only tests call this, since no Market answers here. */
	public static void purchaseStateChanged(final String productId, boolean purchased) {
		if (purchased) {
			report(l -> l.onPurchased(productId));
		} else {
			report(l -> l.onRefunded(productId));
		}
	}
}
