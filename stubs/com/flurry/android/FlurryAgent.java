// Stand-in for the Flurry analytics SDK, which can't be had here: sessions and events go to the log.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {
	private static final String TAG = "FlurryAgent";

	private FlurryAgent() {
	}

	/**
	 * Here sessions and events are only logged, while the Flurry SDK sends them to its servers.
	 */
	public static void onStartSession(Context context, String apiKey) {
		Log.i(TAG, "session start, key " + apiKey);
	}

	public static void onEndSession(Context context) {
		Log.i(TAG, "session end");
	}

	public static void onEvent(String event) {
		Log.i(TAG, "event " + event);
	}

	public static void logEvent(String event) {
		onEvent(event);
	}
}
