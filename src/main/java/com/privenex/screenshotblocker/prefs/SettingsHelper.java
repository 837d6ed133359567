/*
 * A typed preference store for the app, built on BasePrefsHelperHarmony over the "prefs" file. The
 * constructor declares a value type for each key, and the getters supply defaults when a key is
 * absent. loadDefaultPrefs writes the first-run values. A lazily created shared instance is
 * reached through i().
 */
package com.privenex.screenshotblocker.prefs;

import android.content.Context;

import com.privenex.screenshotblocker.App;
import com.privenex.screenshotblocker.R;
import com.privenex.taflib.helpers.AppHelper;
import com.privenex.taflib.helpers.BasePrefsHelperHarmony;
import com.privenex.taflib.helpers.LocaleHelper;

import java.util.Arrays;
import java.util.List;

public class SettingsHelper extends BasePrefsHelperHarmony {
    public static String TAG = "SettingsHelper";
    public static String SHARED_PREFERENCES_NAME = "prefs";

    public static String KEY_PREF_FIRST_TIME = "prefFirstTime";
    public static String KEY_PREF_APP_UPGRADED = "prefAppUpgraded";
    public static String KEY_PREF_UI_FIRST_TIME = "prefUiFirstTime";
    public static String KEY_PREF_VERSION_CODE = "prefVersionCode";

    public static String KEY_PREF_ACTION_CONSUMED = "prefActionConsumed";

    public static String KEY_PREF_LANGUAGE = "prefLanguage";

    public static String KEY_PREF_PERSISTENT_NOTIFICATION = "prefPersistentNotification";
    public static String KEY_PREF_THEME = "prefTheme";

    public static String KEY_PREF_PASSWORD = "prefPassword";

    public static String KEY_PREF_GLOBAL_ACTIVATION = "prefGlobalActivation";




    /**
     * Synchronized so that concurrent first calls create only one instance; it is built with the
     * App context.
     */
    public static synchronized SettingsHelper i() {

        if (sInstance == null) {
            sInstance = new SettingsHelper(App.getContext());
        }

        return sInstance;
    }

    private static SettingsHelper sInstance;

    @Override
    protected String getSharedPreferencesName() {
        return SHARED_PREFERENCES_NAME;
    }

    public SettingsHelper(Context context) {
        super(context);

        // Each key is registered with its stored type; a new key should be registered here as well
        // as given accessors.
        setPrefType(KEY_PREF_FIRST_TIME, BasePrefsHelperHarmony.TYPE_BOOLEAN);
        setPrefType(KEY_PREF_APP_UPGRADED, BasePrefsHelperHarmony.TYPE_BOOLEAN);
        setPrefType(KEY_PREF_UI_FIRST_TIME, BasePrefsHelperHarmony.TYPE_BOOLEAN);

        setPrefType(KEY_PREF_VERSION_CODE, BasePrefsHelperHarmony.TYPE_INT);

        setPrefType(KEY_PREF_ACTION_CONSUMED, BasePrefsHelperHarmony.TYPE_BOOLEAN);


        setPrefType(KEY_PREF_LANGUAGE, BasePrefsHelperHarmony.TYPE_STRING);

        setPrefType(KEY_PREF_PERSISTENT_NOTIFICATION, BasePrefsHelperHarmony.TYPE_BOOLEAN);

        setPrefType(KEY_PREF_THEME, BasePrefsHelperHarmony.TYPE_STRING);

        setPrefType(KEY_PREF_PASSWORD, BasePrefsHelperHarmony.TYPE_STRING);
        setPrefType(KEY_PREF_GLOBAL_ACTIVATION, BasePrefsHelperHarmony.TYPE_BOOLEAN);
    }

    /**
     * Marks the first run as done and stores the current version code, a supported language, the
     * light theme, notification on and an empty password.
     */
    public void loadDefaultPrefs(){
        setFirstTime(false);
        setVersionCode(AppHelper.getVersionCode(mContext));
        setLanguage(getDefaultLanguage());

        setTheme("light");
        setPersistentNotification(true);
        setPassword("");

    }

    /**
     * Keeps the device language only if prefLanguageValues lists it; a device language missing
     * from that array gives "en".
     */
    public String getDefaultLanguage(){
        String result = LocaleHelper.getLanguage();
        List<String> keys = Arrays.asList(mContext.getResources().getStringArray(R.array.prefLanguageValues));
        if(!keys.contains(result)){
            result = "en";
        }
        return result;
    }

    public String getPassword(){
        // The empty default means SettingsFragment always has a string to mask.
        return getString(KEY_PREF_PASSWORD, "");
    }
    public void setPassword(String val){
        put(KEY_PREF_PASSWORD, val);
    }

    public void setPersistentNotification(boolean val){
        put(KEY_PREF_PERSISTENT_NOTIFICATION, val);
    }


    public int getVersionCode(){
        // Returns 0 until loadDefaultPrefs stores the real version code.
        return getInt(KEY_PREF_VERSION_CODE, 0);
    }

    public void setVersionCode(int val){
        put(KEY_PREF_VERSION_CODE, val);
    }

    public boolean getUiFirstTime(){
        return  getBoolean(KEY_PREF_UI_FIRST_TIME, true);
    }

    public void setUiFirstTime(boolean val){
        put(KEY_PREF_UI_FIRST_TIME, val);
    }

    public boolean getIsAppUpgraded(){
        return  getBoolean(KEY_PREF_APP_UPGRADED, false);
    }

    public void setIsAppUpgraded(boolean val){
        put(KEY_PREF_APP_UPGRADED, val);
    }

    public boolean getFirstTime(){
        // True until loadDefaultPrefs sets it to false.
        return  getBoolean(KEY_PREF_FIRST_TIME, true);
    }

    public void setFirstTime(boolean val){
        put(KEY_PREF_FIRST_TIME, val);
    }


    public boolean getActionConsumed(int id){
        // The id, as a string, is passed with KEY_PREF_ACTION_CONSUMED to the base class's
        // two-part lookup, so each id keeps its own flag, which defaults to false.
        return  getBoolean(""+id, KEY_PREF_ACTION_CONSUMED, false);
    }

    public void setActionConsumed(int id, boolean val){
        put(""+id, KEY_PREF_ACTION_CONSUMED, val);
    }


    public String getTheme(){
        // The same "light" default that loadDefaultPrefs writes.
        return getString(KEY_PREF_THEME, "light");
    }
    public void setTheme(String theme){
        put(KEY_PREF_THEME, theme);
    }

    public String getLanguage(){
        // Unlike getDefaultLanguage, this default isn't checked against the supported list.
        return getString(KEY_PREF_LANGUAGE, LocaleHelper.getLanguage());
    }

    public void setLanguage(String language){
        put(KEY_PREF_LANGUAGE, language);
    }
}
