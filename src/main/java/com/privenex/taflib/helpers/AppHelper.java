package com.privenex.taflib.helpers;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;

public class AppHelper {
    public static String TAG = "AppHelper";

    private static PackageInfo getPackageInfo(Context context) throws Exception {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }

    public static int getVersionCode(Context context) {
        try {
            return getPackageInfo(context).versionCode;
        } catch (Exception e) {
            LogHelper.logx(e);
            return 0;
        }
    }

    public static String getVersionName(Context context) {
        try {
            return getPackageInfo(context).versionName;
        } catch (Exception e) {
            LogHelper.logx(e);
            return "";
        }
    }

    /**
     * Runs the runnable on the main thread: at once when called there, posted otherwise.
     */
    public static void postOnUi(Context context, Runnable runnable) {
        Looper main = context.getMainLooper();
        if (Looper.myLooper() == main) {
            runnable.run();
        } else {
            new Handler(main).post(runnable);
        }
    }
}
