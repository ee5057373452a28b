/*
 * Draws one line of text over an image, so onSetParams must run before processImage to set the
 * text and font. onSetParams keeps the text Param object and reads the color, size, baseline y and
 * font. processImage renders the text centered on a transparent ARGB bitmap sized from
 * GlobalSettings. It then converts that bitmap to an Image and blends it over the input through
 * the inherited blend with 255. Only the text parameter is offered to users for editing.
 */
package com.lormevan.lomotest.filters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.lormevan.lomotest.Filter;
import com.lormevan.lomotest.GlobalSettings;
import com.lormevan.lomotest.Param;
import com.lormevan.lomotest.core.Image;

import java.util.ArrayList;

public class TextOverlayFilter extends Filter {
  private static final long serialVersionUID = 1L;

  private static final String TEXT = "text";
  private static final String TEXT_COLOR = "text_color";
  private static final String TEXT_SIZE = "text_size";
  private static final String Y = "y";
  private static final String FONT = "font";

  private Param textParam_;
  private int textColor_;
  private int textSize_;
  private int y_;
  private String font_;

  @Override
  public ArrayList<Param> getUserParameters() {
    ArrayList<Param> params = new ArrayList<Param>();
    params.add(textParam_);
    return params;
  }

  @Override
  public void onSetParams() {
    // The color is parsed as a long and cast to int so that eight hex digits with a high alpha
    // byte, which overflow parseInt, still keep their low 32 bits as ARGB.
    for (Param p : params_) {
      if (p.name.equals(TEXT)) {
        textParam_ = p;
      } else if (p.name.equals(TEXT_COLOR)) {
        // Color value as hex digits
        textColor_ = (int) Long.parseLong(p.value, 16);
      } else if (p.name.equals(TEXT_SIZE)) {
        textSize_ = Integer.parseInt(p.value);
      } else if (p.name.equals(Y)) {
        y_ = Integer.parseInt(p.value);
      } else if (p.name.equals(FONT)) {
        font_ = p.value;
      }
    }
  }

  @Override
  public void processImage(Image image, Context c, boolean square) {

    // The overlay is sized from global settings rather than the image, and the blend below
    // indexes it with the image's own width, so both sizes must match.
    Bitmap bitmap = Bitmap.createBitmap(GlobalSettings.getImageWidth(square),
        GlobalSettings.getImageHeight(square), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    Paint paint = new Paint();

    paint.setColor(textColor_);
    paint.setTextSize(textSize_);
    Typeface font;
    // A name containing .ttf or .otf is loaded as an asset file through the Context. Any other
    // name is treated as a font family.
    if (font_.contains(".ttf") || font_.contains(".otf")) {
      font = Typeface.createFromAsset(c.getAssets(), font_);
    } else {
      font = Typeface.create(font_, Typeface.NORMAL);
    }
    paint.setTypeface(font);
    paint.setAntiAlias(true);
    paint.setTextAlign(Paint.Align.CENTER);
    // With center alignment, x is the middle of the text at half the overlay width, and y_ is the
    // baseline rather than the top.
    canvas.drawText(textParam_.value, GlobalSettings.getImageWidth(square) / 2, y_, paint);

    Image blendImage = Image.fromBitmap(bitmap);

    blend(image, blendImage, 255);
    // The bitmap is only needed until blendImage is blended, so recycling it here frees its pixel
    // memory.
    if (bitmap != null) bitmap.recycle();
  }

}
