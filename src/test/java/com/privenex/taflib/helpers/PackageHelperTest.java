/*
 * Checks how PackageHelper splits installed apps. getUserApps returns only the non-system app, and
 * getLaunchableSystemApps returns Clock while leaving out the system UI package and a bare system
 * package. getAppLabel reads an installed package's label.
 */
package com.privenex.taflib.helpers;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.privenex.screenshotblocker.AppTestBase;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class PackageHelperTest extends AppTestBase {

    @Test
    public void userAndLaunchableSystemAppsAreListedApart() {
        installApp("com.example.user", "User", false);
        installApp("com.android.clock", "Clock", true);
        installApp(PackageHelper.PACKAGE_ANDROID_SYSTEM_UI, "System UI", true);
        // Installed straight through the package manager rather than installApp, with only the
        // system flag set, and it is expected in neither list.
        PackageInfo hidden = new PackageInfo();
        hidden.packageName = "com.android.hidden";
        hidden.applicationInfo = new ApplicationInfo();
        hidden.applicationInfo.packageName = hidden.packageName;
        hidden.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        hidden.applicationInfo.enabled = true;
        shadowOf(app().getPackageManager()).installPackage(hidden);

        assertEquals(List.of("com.example.user"), PackageHelper.getUserApps(app(), true));
        assertEquals(List.of("com.android.clock"), PackageHelper.getLaunchableSystemApps(app(), true));
        assertEquals("Clock", PackageHelper.getAppLabel(app(), "com.android.clock"));
    }
}
