package com.lormevan.lomotest.filters;

public class BlurFilter extends NearPixelFilter {

  private static final long serialVersionUID = 1L;

  /**
   * Nine weights summing to 1, so a flat area keeps its colour.
   */
  private static final float K = 1 / 9f;

  /**
   * Each pixel becomes the mean of itself and its eight neighbours.
   */
  private static final float[][] MATRIX =
      { { K, K, K },
        { K, K, K },
        { K, K, K } };

  @Override
  protected float[][] getMatrix(int x, int y, int imageWidth, int imageHeight) {
    // The same kernel for every pixel.
    return MATRIX;
  }
}
