/*
 * Recolors an image to one fixed hue and saturation taken from the filter's parameters, while
 * pushing each pixel's brightness up or down by a signed amount.
 */
package com.lormevan.lomotest.filters;

import android.content.Context;
import android.graphics.Color;

import com.lormevan.lomotest.Filter;
import com.lormevan.lomotest.Param;
import com.lormevan.lomotest.core.Image;
import com.smsbackupandroid.lib.ExceptionHandler;

public class ColorizeHsvFilter extends Filter {
	private static final long serialVersionUID = 1;
	private static final String HUE = "h";
	private static final String SATURATION = "s";
	private static final String VALUE = "v";
	int hue_, saturation_, value_;

	@Override
	protected void onSetParams() {
		// Hue is clamped to 0–360 degrees, saturation to 0–100 percent and value to -100..100; a
		// non-numeric value makes parseInt throw out of this method.
		for (Param param : params_) {
			if (param.name.equals(HUE))
				hue_ = constrain(Integer.parseInt(param.value), 0, 360);
			else if (param.name.equals(SATURATION))
				saturation_ = constrain(Integer.parseInt(param.value), 0, 100);
			else if (param.name.equals(VALUE))
				value_ = constrain(Integer.parseInt(param.value), -100, 100);
		}
	}

	@Override
	public void processImage(Image img, Context ctx, boolean square) {
		try {
			final float saturation = (float) (saturation_ / 100.0);
			final float value = (float) (value_ / 100.0);
			int loc;
			for (int xPos = 0; xPos < img.width; xPos++) {
				for (int yPos = 0; yPos < img.height; yPos++) {
					loc = xPos + img.width * yPos;
					float[] hsv = new float[3];
					Color.colorToHSV(img.data[loc], hsv);
					hsv[0] = hue_;
					hsv[1] = saturation;
					// A positive value blends brightness toward 1 and a negative one toward 0 by
					// its magnitude; for example, value_ = -30 passes weight 0.3 toward 0.
					if (value > 0)
						hsv[2] = Lerp(hsv[2], 1.0f, value);
					else if (value < 0)
						hsv[2] = Lerp(hsv[2], 0.0f, -value);
					img.data[loc] = Color.HSVToColor(hsv);
				}
			}
		} catch (Exception e) {
			new ExceptionHandler(e, "ColorizeHsvFilter");
		}
	}
}
