/*
 * Converts an image to grayscale in place by replacing each pixel with the plain average of its
 * red, green and blue channels, written back as an opaque color through Color.rgb. Any exception
 * goes to ExceptionHandler, and pixels changed before it stay changed.
 */
package com.lormevan.lomotest.filters;

import android.content.Context;
import android.graphics.Color;

import com.lormevan.lomotest.Filter;
import com.lormevan.lomotest.core.Image;
import com.smsbackupandroid.lib.ExceptionHandler;

public class GrayFilter extends Filter {

  private static final long serialVersionUID = 1L;

  @Override
  protected void onSetParams() {
  }

  @Override
  public void processImage(Image image, Context c, boolean square) {
    try {
      for (int x = 0; x < image.width; x++)
        for (int y = 0; y < image.height; y++) {
          int loc = x + image.width * y;
          int src_color = image.data[loc];
          int src_red = Color.red(src_color);
          int src_green = Color.green(src_color);
          int src_blue = Color.blue(src_color);
          // Integer division truncates, so (200 + 100 + 50) / 3 = 350 / 3 gives 116.
          int gray = (src_red + src_green + src_blue) / 3;
          int res = Color.rgb(gray, gray, gray);
          image.data[loc] = res;
        }
    } catch (Exception e) {
      new ExceptionHandler(e, "GrayFilter");
    }
  }
}
