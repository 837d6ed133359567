package com.privenex.taflib.helpers;

import android.util.Log;

public class LogHelper {
    public static String TAG = "Taf";

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void logx(Throwable e) {
        Log.e(TAG, e.getMessage(), e);
    }

    public static void logx(String tag, String method, Throwable e) {
        Log.e(tag, method + " : " + e.getMessage(), e);
    }

    public static void logXSilent(Throwable e) {
        Log.w(TAG, e.getMessage(), e);
    }
}
