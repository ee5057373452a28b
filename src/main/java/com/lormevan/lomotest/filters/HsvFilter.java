/*
 * Adjusts the hue, brightness and saturation of an image in place, so onSetParams must run before
 * processImage. onSetParams reads the h, s and v parameters and clamps each to its range.
 * processImage then rotates each pixel's hue, moves its HSV value toward white or black, and
 * converts it back to RGB. It then changes saturation by pushing each channel away from or toward
 * a weighted gray level. Exceptions during processing go to ExceptionHandler.
 */
package com.lormevan.lomotest.filters;

import android.content.Context;
import android.graphics.Color;

import com.lormevan.lomotest.Filter;
import com.lormevan.lomotest.Param;
import com.lormevan.lomotest.core.Image;
import com.smsbackupandroid.lib.ExceptionHandler;

public class HsvFilter extends Filter {
  private static final long serialVersionUID = 1L;

  private static final String HUE = "h";
  private static final String SATURATION = "s";
  private static final String VALUE = "v";

  int hue_;        // [-180, 180]
  int saturation_; // [-100, 100]
  int value_;      // [-100, 100]

  /**
   * These are luminance weights for the saturation step, and they sum to 1.0, so a pure gray pixel
   * keeps its level.
   */
  static final float rwgt = (float) 0.3086;
  static final float gwgt = (float) 0.6094;
  static final float bwgt = (float) 0.0820;

  @Override
  protected void onSetParams() {
    // A parameter absent from params_ keeps its earlier field value, which starts at 0 and means
    // no change. A non-numeric value throws NumberFormatException out of this method.
    for (Param param : params_) {
      if (param.name.equals(HUE)) {
        hue_ = constrain(Integer.parseInt(param.value), -180, 180);
      } else if (param.name.equals(SATURATION)) {
        saturation_ = constrain(Integer.parseInt(param.value), -100, 100);
      } else if (param.name.equals(VALUE)) {
        value_ = constrain(Integer.parseInt(param.value), -100, 100);
      }
    }
  }

  @Override
  public void processImage(Image image, Context c, boolean square) {
    try {
      final float saturation = (float) (saturation_ / 100.0);
      final float value = (float) (value_ / 100.0);

      for (int x = 0; x < image.width; x++)
        for (int y = 0; y < image.height; y++) {
          int loc = x + image.width * y;
          int red = Color.red(image.data[loc]);
          int green = Color.green(image.data[loc]);
          int blue = Color.blue(image.data[loc]);

          // HSV
          float[] hsv = new float[3];
          Color.RGBToHSV(red, green, blue, hsv);
          // Java's % keeps the sign of the dividend, so a hue of 30 shifted by -90 gives -60, and
          // the next line turns that into 300.
          hsv[0] = (hsv[0] + hue_) % 360;
          if (hsv[0] < 0) hsv[0] += 360;
          // The magnitude of value is passed to Lerp as its third argument. The target is 1.0 when
          // value is positive and 0.0 when it is negative, and V is left untouched at 0.
          if (value > 0) {
            hsv[2] = Lerp(hsv[2], 1.0f, value);
          } else if (value < 0) {
            hsv[2] = Lerp(hsv[2], 0.0f, -value);
          }
          int new_col = Color.HSVToColor(hsv);

          // Saturation
          red = Color.red(new_col);
          green = Color.green(new_col);
          blue = Color.blue(new_col);
          // Saturation scales each channel's distance from gray. With s = 0.5, red 200 and gray
          // 150, red becomes 200 + 50 * 0.5 = 225, while s = -1 collapses every channel to gray.
          int gray = (int) (red * rwgt + green * gwgt + blue * bwgt);
          // A clamp is needed because s = 1 doubles the distance from gray, which can go past 0 or
          // 255.
          int new_red = constrain((int) (red + (red - gray) * saturation), 0, 255);
          int new_blue = constrain((int) (blue + (blue - gray) * saturation), 0, 255);
          int new_green = constrain((int) (green + (green - gray) * saturation), 0, 255);
          image.data[loc] = Color.rgb(new_red, new_green, new_blue);
        }
    } catch (Exception e) {
      new ExceptionHandler(e, "HsvFilter");
    }
  }
}
