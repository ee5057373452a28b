package com.lormevan.lomotest.filters;

import android.content.Context;
import android.graphics.Color;

import com.lormevan.lomotest.Filter;
import com.lormevan.lomotest.Param;
import com.lormevan.lomotest.core.Image;
import com.smsbackupandroid.lib.ExceptionHandler;

/**
 * Darkens toward the corners: each channel is scaled by 1 - strength/100 * (d/dmax)^2, where d is
 * the distance to the centre pixel and dmax the distance from it to the top-left corner.
 */
public class VignetteFilter extends Filter {

  private static final long serialVersionUID = 1L;

  private static final String STRENGTH = "strength";

  /**
   * Stays 0 when no "strength" param is given, which leaves colours unchanged.
   */
  int strength_; // [0, 100]

  @Override
  protected void onSetParams() {
    for (Param param : params_) {
      if (param.name.equals(STRENGTH)) {
        strength_ = constrain(Integer.parseInt(param.value), 0, 100);
      }
    }
  }

  @Override
  public void processImage(Image image, Context c, boolean square) {
    try {
      // On even sizes the integer halves put the centre right of and below the middle, so the
      // top-left corner is the farthest pixel and factor never drops below 0.
      int cx = image.width / 2;
      int cy = image.height / 2;
      // For a 3x3 image the centre is (1,1) and maxDist2 is 2, so at strength 50 a corner is
      // scaled by 0.5 (255 to 127) and an edge midpoint by 0.75 (255 to 191).
      float maxDist2 = cx * cx + cy * cy;
      for (int x = 0; x < image.width; x++)
        for (int y = 0; y < image.height; y++) {
          int loc = x + image.width * y;
          int color = image.data[loc];
          float factor =
              1 - strength_ / 100f * ((x - cx) * (x - cx) + (y - cy) * (y - cy)) / maxDist2;
          image.data[loc] = Color.rgb((int) (Color.red(color) * factor),
              (int) (Color.green(color) * factor), (int) (Color.blue(color) * factor));
        }
    } catch (Exception e) {
      new ExceptionHandler(e, "VignetteFilter");
    }
  }
}
