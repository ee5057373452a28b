// Stand-in for the in-app billing library, which can't be had here: passes each report to the listener on the handler's thread.
package com.wisesharksoftware.billing;

import android.app.Activity;
import android.os.Handler;

import java.util.function.Consumer;

public class SimplePurchaseObserver {
	private final Handler mHandler;
	private final IPurchaseObserverListener mListener;

	public SimplePurchaseObserver(Activity activity, Handler handler, IPurchaseObserverListener listener) {
		mHandler = handler;
		mListener = listener;
	}

	void report(final Consumer<IPurchaseObserverListener> call) {
		mHandler.post(() -> call.accept(mListener));
	}
}
