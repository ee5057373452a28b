package com.lormevan.lomotest.filters;

import android.content.Context;
import android.graphics.Color;

import com.lormevan.lomotest.Filter;
import com.lormevan.lomotest.core.Image;
import com.smsbackupandroid.lib.ExceptionHandler;

/**
 * Applies a 3x3 kernel, given per pixel by getMatrix, to every pixel; neighbours past the edge are
 * taken from the nearest edge pixel, and output pixels are opaque.
 */
public abstract class NearPixelFilter extends Filter {

  private static final long serialVersionUID = 1L;

  /**
   * matrix[i][j] weights the pixel at column x + j - 1 and row y + i - 1, so it must be at least
   * 3x3.
   */
  protected abstract float[][] getMatrix(int x, int y, int width, int height);

  @Override
  protected void onSetParams() {
  }

  @Override
  public void processImage(Image image, Context c, boolean square) {
    try {
      int width = image.width;
      int height = image.height;
      // Kernels read the unchanged source, not pixels already written in this pass.
      int[] src = image.data.clone();
      for (int x = 0; x < width; x++)
        for (int y = 0; y < height; y++) {
          float[][] matrix = getMatrix(x, y, width, height);
          float red = 0, green = 0, blue = 0;
          for (int i = 0; i < 3; i++)
            for (int j = 0; j < 3; j++) {
              // At the edges the clamped index repeats the edge pixel, so corner (0,0) counts
              // itself four times: a lone 90 there blurs to 4 * 90 / 9 = 40.
              int color = src[constrain(x + j - 1, 0, width - 1)
                  + width * constrain(y + i - 1, 0, height - 1)];
              red += Color.red(color) * matrix[i][j];
              green += Color.green(color) * matrix[i][j];
              blue += Color.blue(color) * matrix[i][j];
            }
          // Rounded, then clamped, because kernels with negative weights can go below 0 or above
          // 255.
          image.data[x + width * y] = Color.rgb(constrain(Math.round(red), 0, 255),
              constrain(Math.round(green), 0, 255), constrain(Math.round(blue), 0, 255));
        }
    } catch (Exception e) {
      new ExceptionHandler(e, "NearPixelFilter");
    }
  }
}
