/*
 * Decodes the named asset, stretches it to the photo and hands both images to Filter.blend. A
 * failure, such as a missing asset or an unset image name, goes to ExceptionHandler instead of
 * being thrown.
 */
package com.lormevan.lomotest.filters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lormevan.lomotest.Filter;
import com.lormevan.lomotest.Param;
import com.lormevan.lomotest.core.Image;
import com.smsbackupandroid.lib.ExceptionHandler;

import java.io.InputStream;

/**
 * Alpha-blends an asset image ("image"), stretched to the photo's size, over the photo; "alpha"
 * (0..255, default 255) scales the overlay's own alpha.
 */
public class BlendFilter extends Filter {

  private static final long serialVersionUID = 1L;

  private static final String IMAGE = "image";
  private static final String ALPHA = "alpha";

  private String image_;
  private int alpha_ = 255;

  @Override
  protected void onSetParams() {
    for (Param param : params_) {
      if (param.name.equals(IMAGE)) {
        image_ = param.value;
      } else if (param.name.equals(ALPHA)) {
        // Out-of-range values are clamped, e.g. 300 becomes 255; a non-number throws
        // NumberFormatException out of setParams.
        alpha_ = constrain(Integer.parseInt(param.value), 0, 255);
      }
    }
  }

  @Override
  public void processImage(Image image, Context c, boolean square) {
    try {
      InputStream in = c.getAssets().open(image_);
      Bitmap asset = BitmapFactory.decodeStream(in);
      in.close();
      // The scaled size equals the photo's, so blend's per-pixel indexes line up with both arrays.
      Bitmap bitmap = Bitmap.createScaledBitmap(asset, image.width, image.height, true);
      blend(image, Image.fromBitmap(bitmap), alpha_);
      bitmap.recycle();
      asset.recycle();
    } catch (Exception e) {
      new ExceptionHandler(e, "BlendFilter");
    }
  }
}
