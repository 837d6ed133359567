/*
 * Queries the PackageManager for facts about installed packages: install time, labels, icons,
 * whether a package can be launched, and lists of system, user and home-screen apps. Every method
 * is static and asks the PackageManager of the Context it is given. getLaunchableSystemApps and
 * getUserApps walk all installed packages, classify each one by its ApplicationInfo flags, and
 * consult getLauncherApps, which lists the packages that answer the HOME intent. In the
 * single-package lookups, a failure is logged through LogHelper or swallowed, and a neutral result
 * comes back instead: 0, an empty string or a fallback icon.
 */
package com.privenex.taflib.helpers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PackageHelper {
    public static String BIN_FOLDER = "bin";
    public static String COPIED_NATIVE_LIBS_FOLDER = "libs-";
    public static String FILES_FOLDER = "files";
    public static String PACKAGE_ANDROID_SETTINGS = "com.android.settings";
    public static String PACKAGE_ANDROID_SYSTEM_UI = "com.android.systemui";
    private static String TAG = "PackageHelper";
    public static String TMP_FOLDER = "tmp";
    static String sSettingPackageName;

      /**
       * Returns PackageInfo.firstInstallTime. The value 0 also means the lookup threw, for example
       * for a package that is not installed.
       */
      public static long getAppFirstInstallTime(Context context, String packageName) {
        long time = 0;
        try {
            PackageManager packageManager = context.getPackageManager();
            // Get the package info
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);

            time = packageInfo.firstInstallTime;

        } catch (Exception e) {
            LogHelper.logx(e);
        }
        return time;
    }




    /**
     * Collects packages that are enabled and flagged as system or updated-system, and that either
     * have a launch intent or, when reliableSystemApps is true, also act as a home app. The
     * caller's own package and, at the end, the system UI package are left out. Each package is
     * checked inside its own try block, so a failure skips only that package.
     */
    public static List<String> getLaunchableSystemApps(Context context, boolean reliableSystemApps){
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packList = packageManager.getInstalledPackages(0);
        List<String> outList = new ArrayList<String>();
        for (PackageInfo pi : packList)
        {
            try {

                if (pi.packageName != null && !pi.packageName.isEmpty() && ! context.getPackageName().equalsIgnoreCase(pi.packageName)){
                    ApplicationInfo ai = packageManager.getApplicationInfo(pi.packageName, 0);
                    boolean isSystemApp = (ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                    boolean isUpdatedSystemApp = (ai.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
                    // Because && and || short-circuit, the launcher check runs only when there is
                    // no launch intent and reliableSystemApps is set. Each such check rebuilds the
                    // whole HOME list through isLauncher.
                    boolean launchable = ai.enabled &&
                            (
                                    (isSystemApp || isUpdatedSystemApp) &&
                                    (context.getPackageManager().getLaunchIntentForPackage(pi.packageName) != null || (reliableSystemApps && isLauncher(context, pi.packageName))));

                    if (launchable){
                        outList.add(pi.packageName);
                    }
                }

            } catch (Exception e) {
                LogHelper.logx(e);
            }
        }
        // remove(Object) drops the first equal entry and does nothing when the system UI package
        // did not qualify.
        outList.remove(PACKAGE_ANDROID_SYSTEM_UI);
        return outList;
    }



    /**
     * Returns the user-visible label, or an empty string when the package can't be found or the
     * lookup throws.
     */
    public static String getAppLabel(Context context, String packageName){
        String label = "";
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, 0);
              if (applicationInfo != null){
                label = pm.getApplicationLabel(applicationInfo).toString();
            }
        } catch (Exception e ){
            LogHelper.logx(e);
        }

        return label;
    }

    /**
     * Returns the calling app's own label, resolved from the string resource when labelRes is set
     * and otherwise taken from nonLocalizedLabel. String.valueOf turns a null label into the text
     * "null".
     */
    public static String getAppLabel(Context context){
        int stringId = context.getApplicationInfo().labelRes;
        // 0 when the manifest gives the label as plain text
        return stringId == 0 ? String.valueOf(context.getApplicationInfo().nonLocalizedLabel) : context.getString(stringId);
    }




    /**
     * Returns the packages that carry neither system flag, apart from the caller. With
     * reliableUserApps true, every such package is returned. With it false, packages that also
     * answer the HOME intent are dropped. Example: a user-installed launcher is in the result only
     * when reliableUserApps is true.
     */
    public static List<String> getUserApps(Context context, boolean reliableUserApps){

        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packList = packageManager.getInstalledPackages(0);
        List<String> outList = new ArrayList<String>();
        // Filled only when reliableUserApps is false. It is read only on that branch below, which
        // is why it may stay null.
        List<String>launcherApps = null;
        if (!reliableUserApps){
            launcherApps = getLauncherApps(context);
        }
        for (PackageInfo pi : packList)
        {
            // one package that fails its lookup (uninstalled meanwhile) is skipped, not the rest
            try{
                  if (pi.packageName.equals(context.getPackageName()))
                    continue;

                ApplicationInfo ai = packageManager.getApplicationInfo(pi.packageName, 0);
                boolean isSystemApp = (ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                boolean isUpdatedSystemApp = (ai.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
                // An updated system app carries FLAG_UPDATED_SYSTEM_APP, so it is still not
                // counted as a user app.
                boolean isUserApp = !(isSystemApp    || isUpdatedSystemApp );
                if (isUserApp){
                    if (reliableUserApps)
                        outList.add(pi.packageName);
                    else {
                        if (!launcherApps.contains(pi.packageName))
                            outList.add(pi.packageName);
                    }
                }

            } catch (Exception e){
                LogHelper.logx(e);
            }
        }
        return outList;
    }


    /**
     * Each call runs the full HOME query again, so calling this once per package repeats the query
     * every time.
     */
    public static boolean isLauncher(Context context, String packageName){
        List<String>launcherApps = getLauncherApps(context);
        return launcherApps.contains(packageName);
    }


    /**
     * Resolves every activity that handles ACTION_MAIN with CATEGORY_HOME and skips the settings
     * package. A package with several home activities appears once for each of them.
     */
    public static List<String> getLauncherApps(Context context){
        List<String> nameList = new ArrayList<String>();
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);

        if (!resolveInfos.isEmpty()) {
            for (ResolveInfo resInfo : resolveInfos) {
                if (resInfo.activityInfo.packageName.equals(PACKAGE_ANDROID_SETTINGS))
                    continue;

                nameList.add(resInfo.activityInfo.packageName);
            }
        }

        return nameList;
    }



    /**
     * True when PackageManager can build a launch intent for the package.
     */
    public static boolean isLaunchable(Context context, String pkg) {
        return context.getPackageManager().getLaunchIntentForPackage(pkg) != null;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * Returns the package's icon. When the lookup throws or runs out of memory, it falls back to
     * the framework's small default button drawable. The result is null only if that fallback also
     * throws.
     */
    public static Drawable getAppIcon(Context context, String pkgName){
        Drawable drawable = null;

        try{
            PackageManager packageManager = context.getPackageManager();
            drawable = packageManager.getApplicationIcon( pkgName);
        }catch (OutOfMemoryError e){
            drawable = null;
        }
        catch (Exception e){
            LogHelper.logx(e);
            drawable = null;
        }

        if (drawable == null){
            // in case the fetching of the icon doesn't work
            try {
                drawable = ContextCompat.getDrawable(context, android.R.drawable.btn_default_small);
            } catch (Exception e) {

            }
        }

        return drawable;


    }
}
