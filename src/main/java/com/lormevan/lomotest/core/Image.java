/*
 * Holds a picture as a row-major ARGB pixel array that can be serialized, built from an Android
 * Bitmap and turned back into one.
 */
package com.lormevan.lomotest.core;

import android.graphics.Bitmap;

import java.io.Serializable;

public class Image implements Serializable {
	private static final long serialVersionUID = 1;
	public int width, height;
	public int[] data;

	public static Image fromBitmap(Bitmap bmp) {
		int w = bmp.getWidth(), h = bmp.getHeight();
		Image res = new Image();
		res.width = w;
		res.height = h;
		res.data = new int[w * h];
		// Reads every pixel with stride w, so pixel (x, y) lands at index x + w*y; the second
		// overload fills a caller's array, which must hold at least w*h ints.
		bmp.getPixels(res.data, 0, w, 0, 0, w, h);
		return res;
	}

	public static Image fromBitmap(Bitmap bmp, int[] data) {
		int w = bmp.getWidth(), h = bmp.getHeight();
		Image res = new Image();
		res.width = w;
		res.height = h;
		res.data = data;
		bmp.getPixels(res.data, 0, w, 0, 0, w, h);
		return res;
	}

	public Bitmap toBitmap() {
		System.gc();
		return Bitmap.createBitmap(data, width, height, Bitmap.Config.ARGB_8888);
	}
}
