/*
 * Estimates how light the platform status bar item background is by drawing that drawable into a
 * temporary bitmap and averaging each pixel's lightness, returning a value from 0 (dark) to 255
 * (light).
 */
package com.privenex.screenshield.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class NotifyUtil {
  public static String TAG = NotifyUtil.class.getSimpleName();

  public static int getStatusBarBackgroundLightValue(Context ctx) {
    Drawable bg = ctx.getResources().getDrawable(android.R.drawable.status_bar_item_background);
    int h = bg.getIntrinsicHeight();
    // Drawables without a fixed size report -1 here, so both sides are clamped to at least 1,
    // which keeps createBitmap valid and the division below nonzero.
    if (h < 1)  h=1;
    int w = bg.getIntrinsicWidth();
    if (w < 1)  w=1;

    Bitmap bm = Bitmap.createBitmap(w,h, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bm);
    bg.setBounds(0, 0, w, h);
    bg.draw(canvas);
    long brightnessTotal=0;
    for(int x = 0; x < w; x++)
    {
      for(int y = 0; y < h; y++)
      {
        int pixel = bm.getPixel(x, y);
        // Alpha is ignored, so transparent pixels count by their colour channels alone.
        long r = (pixel >> 16) & 0xff;
        long g = (pixel >> 8) & 0xff;
        long b = pixel & 0xff;

        long min = Math.min(r, Math.min(g, b));
        long max = Math.max(r, Math.max(g, b));

        // HSL lightness is the mean of the largest and smallest channel, e.g. r=200, g=100, b=50
        // gives (50+200)/2=125.
        long brightness = (min+max)/2;
        brightnessTotal+=brightness;
      }
    }
    bm.recycle();
    long brightness = brightnessTotal/(w*h);
    brightness = Math.min(255, Math.max(brightness, 0));
    return (int)brightness;
  }
}
