/*
 * Reads attribute values from the context's current theme through obtainStyledAttributes. getColor
 * and getResourceId look up a single attribute, read index 0 with 0 as the default, and recycle
 * the TypedArray before returning. getTypedArray returns its array unrecycled, so the caller has
 * to recycle it.
 */
package com.privenex.taflib.helpers;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;

public class ThemeHelper {
    public static String TAG = "ThemeHelper";
    

    public static TypedArray getTypedArray(Context context, int resId, int[] attrs){
            Resources.Theme theme = context.getTheme();
            return theme.obtainStyledAttributes(resId, attrs);
    }

    public static int getColor(Context context, int resource){
        Resources.Theme theme = context.getTheme();
        TypedArray tempTypedArray = theme.obtainStyledAttributes(new int[] {resource});
        int color = tempTypedArray.getColor(0, 0);
        tempTypedArray.recycle();
        return color;
    }

    public static int getResourceId(Context context, int resource){
        Resources.Theme theme = context.getTheme();
        TypedArray tempTypedArray = theme.obtainStyledAttributes(new int[] {resource});
        int resourceId = tempTypedArray.getResourceId(0, 0);
        tempTypedArray.recycle();
        return resourceId;
    }


}
