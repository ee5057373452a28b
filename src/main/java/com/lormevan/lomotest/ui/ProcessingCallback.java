/*
 * Hooks for processing start, a created Image, success and failure.
 */
package com.lormevan.lomotest.ui;

import com.lormevan.lomotest.core.Image;

public interface ProcessingCallback {
	void onStart();
	
	void onBitmapCreated(Image image);

	void onSuccess();

	void onFail(Throwable e);
}
