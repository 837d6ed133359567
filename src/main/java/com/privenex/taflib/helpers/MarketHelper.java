package com.privenex.taflib.helpers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class MarketHelper {
    public static String TAG = "MarketHelper";

    /**
     * Opens the app's page in the store app, or on the store's web site when no store app is there.
     */
    public static void showProductPage(Context context) {
        String pkg = context.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + pkg));
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            LogHelper.logx(TAG, "showProductPage", e);
        }
    }
}
