/*
 * Checks the usage-access permission and builds the dialogs that ask the user to grant usage
 * access or the overlay permission. Each dialog shows the app name, a message and one button. The
 * button's Runnable opens the matching system screen from the fragment, so the result comes back
 * to that fragment's onActivityResult.
 */
package com.privenex.screenshotblocker.permission;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.privenex.screenshotblocker.App;
import com.privenex.screenshotblocker.R;
import com.privenex.taflib.helpers.ResHelper;
import com.privenex.taflib.helpers.ThemeHelper;

public class PermissionManager
{
    public static String TAG = "PermissionManager";

    public static boolean hasUsageStatsPermissionGranted(){
        // Usage access is treated as granted below Lollipop.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            return true;

        AppOpsManager appOps = (AppOpsManager) App.getContext().getSystemService(Context.APP_OPS_SERVICE);
        // checkOpNoThrow returns the op mode instead of throwing for an unknown op.
        int mode = appOps.checkOpNoThrow("android:get_usage_stats", android.os.Process.myUid(),
                App.getContext().getPackageName());
        boolean granted = mode == AppOpsManager.MODE_ALLOWED;

        if (!granted && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // MODE_DEFAULT means the app op wasn't set explicitly, so the manifest permission
            // grant decides; ignored or errored modes stay false.
            if (mode == AppOpsManager.MODE_DEFAULT) {
                granted = (App.getContext().checkCallingOrSelfPermission(android.Manifest.permission.PACKAGE_USAGE_STATS) == PackageManager.PERMISSION_GRANTED);
            }
        }
        return granted;
    }

    public static AppCompatDialog createRequestUsageStatsPermissionDialog(final Fragment fragment){
        return createRequestPermissionDialog(fragment, R.string.perm_msg_enableUsageStatsPermission, R.string.perm_action_openSettings, new Runnable() {
            public void run() {
                Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                // Request code 11 separates this result from the overlay screen's code 10.
                fragment.startActivityForResult(intent, 11);
            }
        });
    }

    public static AppCompatDialog createRequestOverlayPermissionDialog(final Fragment fragment){
        return createRequestPermissionDialog(fragment, R.string.perm_msg_enableOverlayPermission, R.string.perm_action_openSettings, new Runnable() {
            public void run() {
                // Delegates so the same version and MIUI branching picks which screen opens.
                OverlayPermission.requestOverlayPermission(fragment);
            }
        });
    }

    public static AppCompatDialog createRequestPermissionDialog(final Fragment fragment,
                                                                final int message,
                                                                int actionString,
                                                           final Runnable callback){

        // The fragment must be attached, because its activity is needed for the themed builder.
        final FragmentActivity activity = fragment.getActivity();

        String title = ResHelper.getResString(App.getContext(), R.string.app_name);
        String msg = App.getContext().getString(message);
        // The dialog theme is resolved from the customDialog attribute of the activity's current
        // theme, so the dialog follows the app theme.
        int theme = ThemeHelper.getResourceId(activity, R.attr.customDialog);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, theme);
        builder.setIcon(R.mipmap.ic_launcher);

        builder.setTitle(title);
        builder.setMessage(msg);

        // Only a positive button is set, and the callback runs on its click. The caller still has
        // to show the returned dialog.
        builder.setPositiveButton(actionString, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                callback.run();
            }
        });

     /*
      * Create the AlertDialog object and return it
      */
        return builder.create();
    }
}
