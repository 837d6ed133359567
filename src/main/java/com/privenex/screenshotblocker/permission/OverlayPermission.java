/*
 * Checks and requests the permission to draw over other apps. From Android M it uses the platform
 * overlay check and opens the overlay settings screen. On KitKat through Lollipop it acts only on
 * MIUI, which it detects from system build properties. There it probes the app op by reflection
 * and opens a MIUI permission editor or the app details page. Other pre-M devices are treated as
 * already granted, and a request on them does nothing. Every entry point takes the context and
 * package name from App.
 */
package com.privenex.screenshotblocker.permission;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;

import androidx.fragment.app.Fragment;

import com.privenex.screenshotblocker.App;
import com.privenex.taflib.helpers.IntentHelper;
import com.privenex.taflib.helpers.LogHelper;

import java.io.IOException;
import java.lang.reflect.Method;

public class OverlayPermission {

    public static boolean hasOverlayPermissionGranted() {
        // Starts true so that devices below KitKat, non-MIUI devices below M, and any thrown
        // exception all report the permission as granted.
        boolean availability = true;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                availability = Settings.canDrawOverlays(App.getContext());
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (isMIUI())
                    availability = isMiuiFloatWindowOptionAllowed(App.getContext());
            }
        } catch (Exception e) {
            LogHelper.logx(e);
            availability = true;
        }
        return availability;
    }

    public static void requestOverlayPermission(Fragment fragment) {
        Intent intent = null;
        try {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + App.getContext().getPackageName()));
                // Both the M path and the MIUI path use request code 10, so the fragment's
                // onActivityResult sees the same code whichever screen was opened.
                fragment.startActivityForResult(intent, 10);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (isMIUI()) {
                    // toFloatWindowPermission never returns null here, because it falls back to
                    // the app details intent.
                    intent = toFloatWindowPermission(App.getContext(), App.getContext().getPackageName());
                    fragment.startActivityForResult(intent, 10);
                }
            }
        } catch (Exception e) {
            // If any step throws, for example when no activity handles the intent, the app info
            // page is opened instead.
            LogHelper.logx(e);
            IntentHelper.showAppInfoPage(App.getContext(), App.getContext().getPackageName());
        }
    }

    /**
     * 判断是否为小米系统
     */
    public static boolean isMIUI() {
        try {
            //实例化一个buildProperties的验证类
            final BuildProperties prop = BuildProperties.newInstance();

            // Any one of the three MIUI property keys having a value counts as MIUI; an
            // IOException while reading properties means not MIUI.
            return prop.getProperty("ro.miui.ui.version.code", null) != null
                    || prop.getProperty("ro.miui.ui.version.name", null) != null
                    || prop.getProperty("ro.miui.internal.storage", null) != null;
        } catch (final IOException e) {
            return false;
        }
    }

    public static boolean isMIUIV5() {
        return "V5".equals(getVersionName());
    }

    public static String getVersionName() {
        try {

            final BuildProperties prop = BuildProperties.newInstance();
            // Callers compare this value with "V5"; the empty string returned on IOException never
            // matches.
            return prop.getProperty("ro.miui.ui.version.name");
        } catch (final IOException e) {
            return "";
        }
    }

    public static boolean isMiuiFloatWindowOptionAllowed(Context context) {
        AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        Class<?> opsServiceClass = ops.getClass();
        try {
            // checkOp is looked up by reflection with the signature (int, int, String); any
            // reflection or invoke failure falls to the catch and reports not allowed.
            Method opMethod = opsServiceClass.getMethod("checkOp", new Class[]{Integer.TYPE,
                    Integer.TYPE, String.class});
            if (opMethod == null) {
                return false;
            }
            // 24 is the system alert window app op
            return (Integer) opMethod.invoke(ops, 24, Binder.getCallingUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            return false;
        }
    }

    public static Intent toPermissionManager(Context context, String packageName) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        // V5 branch: resolves the app's uid and targets the editor inside the Settings package,
        // passing that uid. If the package isn't found, it returns null so the caller can fall
        // back.
        if ("V5".equals(getVersionName())) {
            PackageInfo app = null;
            try {
                app = context.getPackageManager().getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
            intent.setClassName("com.android.settings", "com.miui.securitycenter.permission.AppPermissionsEditor");
            intent.putExtra("extra_package_uid", app.applicationInfo.uid);
        } else {
            try {
                // Other versions only check that the security center package is installed; if it
                // is missing, this returns null.
                context.getPackageManager().getPackageInfo("com.miui.securitycenter", PackageManager.GET_ACTIVITIES);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
            intent.putExtra("extra_pkgname", packageName);
        }
        return intent;
    }

    public static Intent toFloatWindowPermission(Context context, String packageName) {
        Intent appIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + packageName));
        appIntent.addCategory(Intent.CATEGORY_DEFAULT);

        // MIUI V5 goes straight to the app details page, so toPermissionManager's V5 branch is
        // never reached through this method.
        if (isMIUIV5()) {
            return appIntent;
        }

        Intent permissionManagerIntent = toPermissionManager(context, packageName);

        if (permissionManagerIntent != null) {
            return permissionManagerIntent;
        } else {
            return appIntent;
        }
    }
}
