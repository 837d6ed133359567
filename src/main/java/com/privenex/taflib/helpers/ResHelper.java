/*
 * Thin wrappers that read a string, color or drawable resource from the context's Resources,
 * returning "", 0 or null when getResources gives null.
 */
package com.privenex.taflib.helpers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public class ResHelper {
    static String TAG = "ResHelper";
    
    public static String getResString(Context context, int resId){
        Resources res = context.getResources();
        if (res != null){
            return res.getString(resId);    
        }
        return "";
    }

    /**
     * 0 is also a valid, fully transparent color, so the fallback looks the same as a real
     * transparent value.
     */
    public static int getResColor(Context context, int resId){
        Resources res = context.getResources();
        if (res != null){
            return res.getColor(resId);
        }
        return 0;
    }

    public static Drawable getResDrawable(Context context, int resId){
        Resources res = context.getResources();
        if (res != null){
            return res.getDrawable(resId);
        }
        return null;
    }


}
