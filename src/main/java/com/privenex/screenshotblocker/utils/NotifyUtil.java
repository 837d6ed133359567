/*
 * Estimates how light the platform status-bar item background is. It draws that drawable into a
 * bitmap, averages each pixel's HSL lightness and returns a value from 0 to 255.
 */
package com.privenex.screenshotblocker.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class NotifyUtil {
	public static String TAG = NotifyUtil.class.getSimpleName();

	
	public static  int getStatusBarBackgroundLightValue(Context context){
        Drawable d = context.getResources().getDrawable(android.R.drawable.status_bar_item_background);
        // Intrinsic size is -1 for drawables that have none, so it is clamped to 1 to keep the
        // bitmap valid and the later division non-zero.
        int h = Math.max(1, d.getIntrinsicHeight());
        int w = Math.max(1, d.getIntrinsicWidth());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        d.setBounds(0, 0, w, h);
        d.draw(canvas);
        int pixel,blue,green,red;
        long val = 0;
        for(int x = 0;x<w;x++) {
            for(int y = 0;y<h;y++) {

                pixel = bitmap.getPixel(x, y);
                red = (pixel >> 16) & 0xff;
                green = (pixel >> 8) & 0xff;
                blue = pixel & 0xff;
                // Lightness: midpoint between the brightest and darkest channel
                int maxVal = Math.max(red, Math.max(green, blue));
                int minVal = Math.min(red, Math.min(green, blue));
                // Alpha is ignored; for pixel 0xFF336699, red 51, green 102 and blue 153 give
                // (153+51)/2 = 102.
                val += (maxVal + minVal)/2;


            }
        }
        bitmap.recycle();
        // Takes the mean over all w*h pixels, accumulated in a long so large bitmaps don't
        // overflow, and clamps it to 0..255.
        val = Math.min(0xff, Math.max(val/(w*h), 0));
        return (int) val;

    }


}
