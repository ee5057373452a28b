/*
 * Sharpens an image by giving NearPixelFilter the same 3x3 kernel for every pixel. The weights sum
 * to 1, so flat areas keep their level.
 */
package com.lormevan.lomotest.filters;

public class SharpFilter extends NearPixelFilter {

  private static final long serialVersionUID = 1L;

  private static final float[][] MATRIX =
      { { -1, -1, -1 },
        { -1, 9, -1 },
        { -1, -1, -1 } };

  @Override
  protected float[][] getMatrix(int x, int y, int imageWidth, int imageHeight) {
    return MATRIX;
  }
}
