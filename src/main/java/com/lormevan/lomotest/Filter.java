/*
 * Base for image filters. A subclass gets its Param array through setParams, which stores it and
 * then calls the subclass's onSetParams to read it; processImage later rewrites the Image's pixel
 * array in place. The static helpers constrain, blend and Lerp are shared by the subclasses.
 */
package com.lormevan.lomotest;

import android.content.Context;
import android.graphics.Color;

import com.lormevan.lomotest.core.Image;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

public abstract class Filter implements Serializable {
	private static final long serialVersionUID = 1L;
	protected Param[] params_;
	protected String outFileName_;

	public void setParams(Param[] params) {
		params_ = params;
		onSetParams();
	}

	protected abstract void onSetParams();

	public abstract void processImage(Image image, Context context, boolean square);

	public ArrayList<Param> getUserParameters() {
		// setParams must have run first. The list is new but holds the same Param objects, so
		// changing a Param's value changes params_, though onSetParams is not run again.
		return new ArrayList<Param>(Arrays.asList(params_));
	}

	public void setOutFileName(String outFileName) {
		outFileName_ = outFileName;
	}

	protected static int constrain(int v, int min, int max) {
		// min is tested first, so constrain(300, 0, 255) gives 255, and a min above max yields
		// min.
		return v < min ? min : (v > max ? max : v);
	}

	/**
	 * Alpha-blends overlay, of the image's size, over the image; alpha (0..255) scales the
	 * overlay's own alpha.
	 */
	protected static void blend(Image image, Image overlay, int alpha) {
		for (int x = 0; x < image.width; x++)
			for (int y = 0; y < image.height; y++) {
				// Row-major index, so overlay.data needs at least width * height entries.
				int loc = x + image.width * y;
				// Std alpha blend
				int src_color = image.data[loc];
				int blend_color = overlay.data[loc];
				// Integer math, e.g. overlay alpha 230 at alpha 128 gives 230 * 128 / 255 = 115.
				int blend_a = Color.alpha(blend_color) * alpha / 255;
				int src_red = Color.red(src_color);
				int src_green = Color.green(src_color);
				int src_blue = Color.blue(src_color);
				int blend_red = Color.red(blend_color);
				int blend_green = Color.green(blend_color);
				int blend_blue = Color.blue(blend_color);
				double k = (double) blend_a / 255;
				int res_red = (int) ((src_red) * (1.0 - k) + (blend_red) * k);
				int res_green = (int) ((src_green) * (1.0 - k) + (blend_green) * k);
				int res_blue = (int) ((src_blue) * (1.0 - k) + (blend_blue) * k);
				// Color.rgb makes the result opaque whatever the source alpha was.
				int res = Color.rgb(res_red, res_green, res_blue);

				image.data[loc] = res;
			}
	}

	protected static float Lerp(float a, float b, float t) {
		return a + (b - a) * t;
	}
}
