package com.privenex.taflib.helpers;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.WindowManager;

public class DisplayHelper {
    public static String TAG = "DisplayHelper";

    public static class Size {
        public int width;
        public int height;
    }

    private static WindowManager windowManager(Context context) {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * The screen's rotation in degrees: 0, 90, 180 or 270.
     */
    public static int getScreenOrientationAngle(Context context) {
        switch (windowManager(context).getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    public static Size getScreenSize(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager(context).getDefaultDisplay().getRealMetrics(metrics);
        Size size = new Size();
        size.width = metrics.widthPixels;
        size.height = metrics.heightPixels;
        return size;
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
