/*
 * Stores the app's typed settings in the "prefs" shared preferences file through
 * BasePrefsHelperMultiProcess. The constructor registers a value type for each key before any
 * access. Getters supply a fallback when a key is unset, and loadDefaultPrefs writes the initial
 * values. A single lazily created instance is handed out by i().
 */
package com.privenex.screenshield.prefs;

import android.content.Context;

import com.privenex.screenshield.App;
import com.privenex.screenshotblocker.R;
import com.privenex.taflib.helpers.AppHelper;
import com.privenex.taflib.helpers.BasePrefsHelperMultiProcess;

import java.util.Arrays;

public class SettingsHelper extends BasePrefsHelperMultiProcess {
    public static String TAG = SettingsHelper.class.getSimpleName();

    /**
     * SettingsFragment binds its preference screen to this same name, so changing it would split
     * the screen from these settings.
     */
    public static String SHARED_PREFERENCES_NAME = "prefs";

    public static String KEY_PREF_FIRST_TIME = "prefFirstTime";
    public static String KEY_PREF_APP_UPGRADED = "prefAppUpgraded";
    public static String KEY_PREF_UI_FIRST_TIME = "prefUiFirstTime";
    public static String KEY_PREF_VERSION_CODE = "prefVersionCode";

    /**
     * The action-consumed flag is stored once per action, with the action number passed as the
     * extra first argument.
     */
    public static String KEY_PREF_ACTION_CONSUMED = "prefActionConsumed";

    public static String KEY_PREF_OVERLAY_PERMISSION_REQUESTED = "prefOverlayPermissionRequested";


    public static String KEY_PREF_PROTECT_ALL= "prefProtectAll";


    public static String KEY_PREF_LANGUAGE = "prefLanguage";
    public static String KEY_PREF_PERSISTENT_NOTIFICATION= "prefPersistentNotification";
    public static String KEY_PREF_AUTOSTART_SERVER_ONBOOT = "prefAutostartServerOnBoot";
    public static String KEY_PREF_THEME = "prefTheme";
    public static String KEY_PREF_PASSWORD = "prefPassword";


    public static String KEY_PREF_SERVER_STARTED = "prefServerStarted";
    public static String KEY_PREF_SERVER_ACTIVATED = "prefServerActivated";
    public static String KEY_PREF_GLOBAL_ACTIVATION = "prefGlobalActivation";


    /**
     * Every key that has an accessor below is registered here. Each registered type must match its
     * put and get calls, for example an int for the version code.
     */
    public SettingsHelper(Context context){
        super(context);
        setPrefType(KEY_PREF_FIRST_TIME, BasePrefsHelperMultiProcess.TYPE_BOOLEAN);
        setPrefType(KEY_PREF_APP_UPGRADED, BasePrefsHelperMultiProcess.TYPE_BOOLEAN);
        setPrefType(KEY_PREF_UI_FIRST_TIME, BasePrefsHelperMultiProcess.TYPE_BOOLEAN);
        setPrefType(KEY_PREF_VERSION_CODE, BasePrefsHelperMultiProcess.TYPE_INT);
        setPrefType(KEY_PREF_ACTION_CONSUMED, BasePrefsHelperMultiProcess.TYPE_BOOLEAN);
        setPrefType(KEY_PREF_LANGUAGE, BasePrefsHelperMultiProcess.TYPE_STRING);
        setPrefType(KEY_PREF_PERSISTENT_NOTIFICATION, BasePrefsHelperMultiProcess.TYPE_BOOLEAN);
        setPrefType(KEY_PREF_AUTOSTART_SERVER_ONBOOT, BasePrefsHelperMultiProcess.TYPE_BOOLEAN);
        setPrefType(KEY_PREF_THEME, BasePrefsHelperMultiProcess.TYPE_STRING);
        setPrefType(KEY_PREF_PASSWORD, BasePrefsHelperMultiProcess.TYPE_STRING);
        setPrefType(KEY_PREF_SERVER_STARTED, BasePrefsHelperMultiProcess.TYPE_BOOLEAN);
        setPrefType(KEY_PREF_GLOBAL_ACTIVATION, BasePrefsHelperMultiProcess.TYPE_BOOLEAN);
        setPrefType(KEY_PREF_SERVER_ACTIVATED, BasePrefsHelperMultiProcess.TYPE_BOOLEAN);

    }

    @Override
    protected String getSharedPreferencesName() {
        return SHARED_PREFERENCES_NAME;
    }



    /**
     * Writes the initial values: first-run is off, the current version code is recorded, the
     * language is the device language if supported, the theme is "dark", the password is empty and
     * the server flags are false. The UI first-time, upgrade and action-consumed flags are left
     * untouched.
     */
    public void loadDefaultPrefs() {
        setFirstTime(false);
        setVersionCode(AppHelper.getVersionCode(mContext));
        setLanguage(getDefaultLanguage());
        setTheme("dark");
        setPersistentNotification(true);
        setAutostartServerOnBoot(true);
        setPassword("");
        setServerStarted(false);
        setServerActivated(false);

        setGlobalActivation(false);


    }

    /**
     * Keeps the device language only if it appears in the prefLanguageValues array, and otherwise
     * uses "en".
     */
    public String getDefaultLanguage(){
        String defLang = AppHelper.getLanguage();
        String[] langs = mContext.getResources().getStringArray(R.array.prefLanguageValues);
        if (!Arrays.asList(langs).contains(defLang))
            defLang = "en";
        return defLang;
    }

    public void setServerActivated(boolean activate){
        put(KEY_PREF_SERVER_ACTIVATED, activate);
    }
    public boolean getServerStarted(){
         return getBoolean(KEY_PREF_SERVER_STARTED, false);
    }

    public void setServerStarted(boolean activate){
        put(KEY_PREF_SERVER_STARTED, activate);
    }

    public boolean getGlobalActivation(){
        return getBoolean(KEY_PREF_GLOBAL_ACTIVATION, false);
    }

    public void setGlobalActivation(boolean enabled){
        put(KEY_PREF_GLOBAL_ACTIVATION, enabled);
    }
    public String getPassword(){
        return getString(KEY_PREF_PASSWORD, "");
    }

    public void setPassword(String pass){
        put(KEY_PREF_PASSWORD, pass);
    }

    public boolean getAutostartServerOnBoot(){
        return getBoolean(KEY_PREF_AUTOSTART_SERVER_ONBOOT, true);
    }

    public void setAutostartServerOnBoot(boolean enable){
        put(KEY_PREF_AUTOSTART_SERVER_ONBOOT, enable);
    }

    public void setPersistentNotification(boolean show) {
        put(KEY_PREF_PERSISTENT_NOTIFICATION, show);
    }

    public int getVersionCode(){
        return getInt(KEY_PREF_VERSION_CODE, 0);
    }

    public void setVersionCode(int code){
        put(KEY_PREF_VERSION_CODE, code);
    }

    /**
     * The first-time flags read true until something stores false, so a fresh install counts as a
     * first run.
     */
    public boolean getUiFirstTime(){
        return getBoolean(KEY_PREF_UI_FIRST_TIME, true);
    }

    public void setUiFirstTime(boolean isFirstTime){
        put(KEY_PREF_UI_FIRST_TIME, isFirstTime);
    }



    public boolean getIsAppUpgraded(){
        return getBoolean(KEY_PREF_APP_UPGRADED, false);
    }

    public void setIsAppUpgraded(boolean isUpgraded){
        put(KEY_PREF_APP_UPGRADED, isUpgraded);
    }

    public boolean getFirstTime(){
        return getBoolean(KEY_PREF_FIRST_TIME, true);
    }

    public void setFirstTime(boolean isFirstTime){
        put(KEY_PREF_FIRST_TIME, isFirstTime);
    }

    /**
     * The action number is turned into a string, so each action keeps its own flag, and the flag
     * reads false until it is set.
     */
    public boolean getActionConsumed(int action){
        return getBoolean(""+action, KEY_PREF_ACTION_CONSUMED, false);
    }

    public void setActionConsumed(int action , boolean consumed){
        put(""+action, KEY_PREF_ACTION_CONSUMED, consumed);
    }

    public String getTheme(){
        return getString(KEY_PREF_THEME, "dark");
    }

    public void setTheme(String theme){
        put(KEY_PREF_THEME, theme);
    }

    /**
     * When no language is stored, this returns the raw device language without the check against
     * the supported list that getDefaultLanguage applies.
     */
    public String getLanguage(){
        return getString(KEY_PREF_LANGUAGE, AppHelper.getLanguage());
    }

    public void setLanguage(String language){
        put(KEY_PREF_LANGUAGE, language);
    }

    // Singleton pattern
    private static SettingsHelper sInstance = null;

    /**
     * The method is synchronized, so concurrent first calls still create only one instance.
     * App.getContext() must already be available at the first call.
     */
    public synchronized static SettingsHelper i() {
        if (sInstance == null)
            sInstance = new SettingsHelper(App.getContext());
        return sInstance;
    }


}
