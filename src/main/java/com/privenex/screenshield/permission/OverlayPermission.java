/*
 * Reports and requests the permission to draw over other apps. On Android 6.0 and later it uses
 * Settings.canDrawOverlays and the system overlay settings screen. From KitKat up to 6.0 it acts
 * only on devices whose build properties mark them as MIUI: it checks the float-window app-op by
 * reflection and opens MIUI's permission editor, or the app details page when that editor is
 * unavailable. On any other device the permission counts as granted and nothing is launched.
 */
package com.privenex.screenshield.permission;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.Fragment;

import com.privenex.screenshield.App;
import com.privenex.taflib.helpers.IntentHelper;
import com.privenex.taflib.helpers.LogHelper;

import java.io.IOException;
import java.lang.reflect.Method;

public class OverlayPermission  {



    /**
     * Starts at true, so devices below KitKat and non-MIUI devices below 6.0 count as granted. An
     * exception thrown by either check is logged and leaves the result true.
     */
    public static boolean hasOverlayPermissionGranted(){
        boolean result = true;

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                result = Settings.canDrawOverlays(App.getContext());
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                    && isMIUI()) {
                result = isMiuiFloatWindowOptionAllowed(App.getContext());
            }
        } catch (Exception e) {
            LogHelper.logx(e);
        }
        return result;
    }

    /**
     * Both branches launch with request code 10, so the outcome returns to the fragment's
     * onActivityResult under that code. If building or launching the intent throws, for example
     * when no activity handles it, the error is logged and the app's info page in system settings
     * opens instead.
     */
    public static void requestOverlayPermission(Fragment fragment) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + App.getContext().getPackageName()));
                fragment.startActivityForResult(intent, 10);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                    && isMIUI()) {
                Intent intent = toFloatWindowPermission(App.getContext(), App.getContext().getPackageName());
                fragment.startActivityForResult(intent, 10);
            }
        } catch (Exception e) {
            LogHelper.logx(e);

            // open the app's info page in Android settings
            IntentHelper.showAppInfoPage(App.getContext(), App.getContext().getPackageName());


        }
    }

    /**
     * A device counts as MIUI when any one of three MIUI build properties is present. A failure to
     * read the properties gives false.
     */
    @SuppressWarnings("unused")
    public static boolean isMIUI() {
        boolean result = false;
        try {
            BuildProperties prop = BuildProperties.newInstance();
            result =
                prop.getProperty("ro.miui.ui.version.code", null) != null
                        || prop.getProperty("ro.miui.ui.version.name", null) != null
                            || prop.getProperty("ro.miui.internal.storage", null) != null;
        } catch (IOException e) {
        }
        return result;
    }

    /**
     * Comparing from the literal side keeps a null version name from throwing, and it then simply
     * returns false.
     */
    @SuppressWarnings("unused")
    public static boolean isMIUIV5() {
        return "V5".equals(getVersionName());
    }

    /**
     * Returns an empty string when reading the build properties throws IOException.
     */
    public static String getVersionName() {
        String versionName = "";
        try {
            BuildProperties prop = BuildProperties.newInstance();
            versionName = prop.getProperty("ro.miui.ui.version.name");
        } catch (IOException e) {
        }
        return versionName;
    }

    /**
     * Calls AppOpsManager.checkOp through reflection and treats only MODE_ALLOWED as allowed. Any
     * failure, including a missing method, a rejected call or a null result, makes it return
     * false.
     */
    public static boolean isMiuiFloatWindowOptionAllowed(Context context) {
        boolean result = false;
        AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        Class<?> appOpsManagerClass = appOpsManager.getClass();
        try {
            Method checkOp = appOpsManagerClass.getMethod("checkOp", new Class[]{Integer.TYPE, Integer.TYPE, String.class});
            if (checkOp != null) {
                // op 24 is the system alert window op
                result = (Integer) checkOp.invoke(appOpsManager, 24, Binder.getCallingUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
            }
        } catch (Exception e) {
            result = false;
        }

        return result;
    }


    /**
     * Builds an intent for MIUI's per-app permission editor. For V5 it targets the editor in the
     * settings package and passes the app's uid, so that package lookup must succeed. Otherwise it
     * first requires the security center app to be installed and passes the package name. If
     * either required package is missing it returns null, which callers must handle.
     */
    public static Intent toPermissionManager(Context context, String packageName)
    {
        Intent intent;
        PackageInfo packageInfo;
        intent = new Intent("miui.intent.action.APP_PERM_EDITOR");

        if ("V5".equals(getVersionName())) {

            try {
                packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
            intent.setClassName("com.android.settings", "com.miui.securitycenter.permission.AppPermissionsEditor");
            intent.putExtra("extra_package_uid", packageInfo.applicationInfo.uid);
        } else {
            try {
                context.getPackageManager().getPackageInfo("com.miui.securitycenter", PackageManager.GET_ACTIVITIES);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }

            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
            intent.putExtra("extra_pkgname", packageName);
        }
        return intent;
    }

    /**
     * Always yields a usable intent. It returns the app details settings page for V5, or when the
     * permission editor intent is null, and the MIUI permission editor otherwise.
     */
    public static Intent toFloatWindowPermission(Context context, String packageName) {

        Uri uri = Uri.parse("package:" + packageName);
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        if (isMIUIV5())
            return intent;
        Intent permissionManagerIntent = toPermissionManager(context, packageName);
        if (permissionManagerIntent == null)
            return intent;
        return permissionManagerIntent;
    }


}
