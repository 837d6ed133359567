/*
 * Holds process-wide library state: an application-context reference and debug flags, which
 * isDebug combines for logging decisions in classes such as HttpClient.
 */
package com.privenex.taflib;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.privenex.taflib.helpers.DisplayHelper;

import java.lang.ref.WeakReference;

public class Gtaf {
    private static String TAG  = "Gtaf";

    private static boolean mIsBeta = false;

    private static WeakReference<Context> sContextPtr;
    private static boolean sIsDebug;
    private static boolean sForceDebug;


    public static void init(Context context) {
        if (context != null) {
            // Keeps the application context rather than the passed one, held weakly; getContext
            // returns null until init has run.
            sContextPtr = new WeakReference<>(context.getApplicationContext());
            // True for debuggable builds (FLAG_DEBUGGABLE).
            sIsDebug = ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
    }

    public static Context getContext() {
        return (sContextPtr == null? null : sContextPtr.get());
    }

    public static int getScreenHeight(Context context) {
        return DisplayHelper.getScreenSize(context).height;
    }

    public static int getScreenWidth(Context context) {
        return DisplayHelper.getScreenSize(context).width;
    }

    public static void forceDebug(boolean debug){
        sForceDebug = debug;
    }

    public static boolean isDebug() {

        return (sForceDebug || sIsDebug || mIsBeta);
    }

    public static boolean isBeta() {
        // Because a true mIsBeta already makes isDebug true, this returns mIsBeta.
        return (isDebug()) ? mIsBeta : false ;
    }


}
