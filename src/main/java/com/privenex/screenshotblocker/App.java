package com.privenex.screenshotblocker;

import android.app.Application;
import android.content.Context;

import com.privenex.screenshotblocker.db.DbHelper;
import com.privenex.screenshotblocker.prefs.SettingsHelper;
import com.privenex.screenshotblocker.utils.UpdateUtil;
import com.privenex.taflib.Gtaf;
import com.privenex.taflib.helpers.AppHelper;
import com.privenex.taflib.helpers.LocaleContextWrapper;
import com.privenex.taflib.helpers.LocaleHelper;

public class App extends Application {
    public static String TAG = "App";

    /**
     * Pro without a purchase; false, so the purchase check stays in force.
     */
    public static final boolean FORCE_PRO = false;
    public static String VENDOR_EMAIL = "support@examplevendor.com";

    private static App sInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        Gtaf.init(this);

        SettingsHelper settings = settings();
        if (settings.getFirstTime()) {
            settings.loadDefaultPrefs();
        }
        LocaleHelper.setLocale(this, settings.getLanguage());

        int versionCode = AppHelper.getVersionCode(this);
        if (settings.getVersionCode() != versionCode) {
            UpdateUtil.runUpdates(settings.getVersionCode(), versionCode);
            settings.setVersionCode(versionCode);
        }
    }

    public static Context getContext() {
        return sInstance;
    }

    public static SettingsHelper settings() {
        return SettingsHelper.i();
    }

    public static DbHelper getDbHelper() {
        return DbHelper.i(getContext());
    }

    public static boolean isPro() {
        return FORCE_PRO || settings().getIsAppUpgraded();
    }

    /**
     * The application context with the resources of the language chosen in the settings.
     */
    public static Context getLocalizedContext() {
        return LocaleContextWrapper.wrap(getContext(), settings().getLanguage());
    }
}
