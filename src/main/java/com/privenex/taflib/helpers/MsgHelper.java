package com.privenex.taflib.helpers;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

/**
 * Toasts and alerts; each may be called from any thread and shows on the main thread.
 */
public class MsgHelper {
    public static String TAG = "MsgHelper";

    public static void toastSlow(final Context context, final String text) {
        AppHelper.postOnUi(context, new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_LONG).show();
            }
        });
    }

    public static void toast(final Context context, final int resId) {
        AppHelper.postOnUi(context, new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context.getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void alert(final Activity activity, final String text) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing()) {
                    new AlertDialog.Builder(activity)
                            .setMessage(text)
                            .setPositiveButton(android.R.string.ok, null)
                            .show();
                }
            }
        });
    }
}
