// Small working replacement for the helper library com.smsbackupandroid.lib, which no registry
// serves: reports an error (the throwable may be null) with its tag to the log.
package com.smsbackupandroid.lib;

import android.util.Log;

public class ExceptionHandler {
	public ExceptionHandler(Throwable error, String tag) {
		Log.e("ExceptionHandler", tag, error);
	}
}
