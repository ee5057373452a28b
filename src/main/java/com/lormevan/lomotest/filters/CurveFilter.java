package com.lormevan.lomotest.filters;

import android.content.Context;
import android.graphics.Color;

import com.lormevan.lomotest.Filter;
import com.lormevan.lomotest.Param;
import com.lormevan.lomotest.core.Image;
import com.lormevan.lomotest.core.Spline;
import com.smsbackupandroid.lib.ExceptionHandler;

/**
 * Maps each channel through a tone curve. A curve is given as key points "x,y;x,y;..." with x
 * rising from 0 to 255, under the name "r", "g", "b", or "rgb" for all three; a channel without a
 * curve is left as it is.
 */
public class CurveFilter extends Filter {

  private static final long serialVersionUID = 1L;

  private static final String RED = "r";
  private static final String GREEN = "g";
  private static final String BLUE = "b";
  private static final String RGB = "rgb";
  /**
   * A straight line, so a channel without a curve maps to itself.
   */
  private static final String IDENTITY = "0,0;255,255";

  private int[] red_, green_, blue_;

  @Override
  protected void onSetParams() {
    // Params apply in order: "rgb" after "r" overrides red, while "r" after "rgb" replaces only
    // red.
    red_ = green_ = blue_ = getCurve(IDENTITY);
    for (Param param : params_) {
      if (param.name.equals(RGB)) {
        red_ = green_ = blue_ = getCurve(param.value);
      } else if (param.name.equals(RED)) {
        red_ = getCurve(param.value);
      } else if (param.name.equals(GREEN)) {
        green_ = getCurve(param.value);
      } else if (param.name.equals(BLUE)) {
        blue_ = getCurve(param.value);
      }
    }
  }

  /**
   * "0,0;128,200;255,255" gives three key points; a point without a comma or with a non-number
   * throws out of setParams.
   */
  private static int[] getCurve(String value) {
    String[] points = value.split(";");
    int[][] keyPoints = new int[points.length][];
    for (int i = 0; i < points.length; i++) {
      String[] xy = points[i].split(",");
      keyPoints[i] = new int[] { Integer.parseInt(xy[0]), Integer.parseInt(xy[1]) };
    }
    return Spline.getSpline(keyPoints);
  }

  @Override
  public void processImage(Image image, Context c, boolean square) {
    try {
      for (int x = 0; x < image.width; x++)
        for (int y = 0; y < image.height; y++) {
          int loc = x + image.width * y;
          int color = image.data[loc];
          // Channel values 0..255 index the tables directly, so each table must cover all 256
          // entries; the source alpha is dropped.
          image.data[loc] = Color.rgb(red_[Color.red(color)], green_[Color.green(color)],
              blue_[Color.blue(color)]);
        }
    } catch (Exception e) {
      new ExceptionHandler(e, "CurveFilter");
    }
  }
}
