/*
 * Checks usage access and builds dialogs that send the user to grant usage access or overlay
 * permission. Each dialog factory hands a message and a Runnable to createRequestPermissionDialog,
 * whose positive button runs that Runnable. The Runnable starts a settings screen from the
 * fragment, so the result returns to that fragment's onActivityResult with code 11 for usage
 * access or 10 for overlay. The dialogs are returned unshown, and callers call show() themselves.
 */
package com.privenex.screenshield.permission;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialog;

import com.privenex.screenshield.App;
import com.privenex.screenshotblocker.R;
import com.privenex.taflib.helpers.ResHelper;
import com.privenex.taflib.helpers.ThemeHelper;

public class PermissionManager {
    public static String TAG = PermissionManager.class.getSimpleName();

    /**
     * Below Lollipop it returns true. Otherwise it reads the usage-stats app-op for this app's own
     * uid. MODE_DEFAULT defers to whether PACKAGE_USAGE_STATS is granted. Any other mode grants
     * only when it is MODE_ALLOWED, so MODE_IGNORED or MODE_ERRORED give false.
     */
    public static boolean hasUsageStatsPermissionGranted(){
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AppOpsManager appOps = (AppOpsManager) App.getContext().getSystemService(Context.APP_OPS_SERVICE);
            // checkOpNoThrow returns a mode instead of throwing, so no try block is needed here.
            int mode = appOps.checkOpNoThrow("android:get_usage_stats",
                    android.os.Process.myUid(), App.getContext().getPackageName());

            boolean granted;
            if (mode == AppOpsManager.MODE_DEFAULT) {
                granted = (App.getContext().checkCallingOrSelfPermission(android.Manifest.permission.PACKAGE_USAGE_STATS) == PackageManager.PERMISSION_GRANTED);
            } else {
                granted = (mode == AppOpsManager.MODE_ALLOWED);
            }
            result = granted;
        }
        return result;
    }

    public static AppCompatDialog createRequestUsageStatsPermissionDialog(final Fragment fragment){
        return createRequestPermissionDialog(fragment,
                R.string.perm_msg_enableUsageStatsPermission,
                R.string.perm_action_openSettings,
                new Runnable(){
                    @Override
                    public void run() {
                        // Opens the general usage access list, not a page for this app, using
                        // request code 11.
                        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                        fragment.startActivityForResult(intent, 11);
                    }
                });
    }

    public static AppCompatDialog createRequestOverlayPermissionDialog(final Fragment fragment){
        return createRequestPermissionDialog(fragment,
            R.string.perm_msg_enableOverlayPermission,
            R.string.perm_action_openSettings,
                new Runnable(){
                    @Override
                    public void run() {
                        OverlayPermission.requestOverlayPermission(fragment);
                    }
                });
    }
    /**
     * Needs a fragment that is attached to an activity, because that activity supplies the dialog
     * theme resolved from its customDialog attribute. The title is always the app name, and only a
     * positive button is set, which runs callback when tapped.
     */
    public static AppCompatDialog createRequestPermissionDialog(final Fragment fragment,
                                                                int messageResId,
                                                                int actionTextResId,
                                                                final Runnable callback){
        FragmentActivity activity = fragment.getActivity();
        String title = ResHelper.getResString(App.getContext(), R.string.app_name);
        String message = App.getContext().getString(messageResId);

        int customDialogTheme = ThemeHelper.getResourceId(activity, R.attr.customDialog);
        AlertDialog.Builder builder =  new AlertDialog.Builder(activity, customDialogTheme);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(title);
        builder.setMessage(message);

        builder.setPositiveButton(actionTextResId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.run();

            }
        });

        AlertDialog dialog = builder.create();
        return dialog;
    }

}
