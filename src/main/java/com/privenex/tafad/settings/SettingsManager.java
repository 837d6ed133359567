/*
 * Reads and writes the library's cache settings in the "tafad_prefs" shared preferences via
 * BasePrefsHelper. The singleton seeds default values on its first creation and keeps a
 * ProviderDao handle.
 */
package com.privenex.tafad.settings;

import android.content.Context;
import android.text.format.DateUtils;

import com.privenex.taflib.helpers.BasePrefsHelper;

public class SettingsManager extends BasePrefsHelper {
    public static String TAG = "SettingsManager";
    public static String SHARED_PREFERENCES_NAME = "tafad_prefs";

    public static String KEY_FIRST_TIME = "prefFirstTime";

    public static String KEY_ADS_CACHE_TIMEOUT = "prefAdsCacheTimeout";

    public static String KEY_SETTINGS_CACHE_TIMEOUT = "prefSettingsCacheTimeout";
    public static String KEY_SETTINGS_CACHE_TIME = "prefSettingsCacheTime";


    private static SettingsManager sInstance;
    private ProviderDao mProviderDao;

    /**
     * synchronized, so concurrent first calls create only one instance.
     */
    public static synchronized SettingsManager i(Context context) {
       if (sInstance == null) {
          sInstance = new SettingsManager(context);
       }
       return sInstance;
    }


    public SettingsManager(Context context) {
        super(context);
        // KEY_FIRST_TIME reads as true until it is first written, so defaults are written once per
        // preferences file, and the flag is then cleared.
        if(getFirstTime()) {
            loadDefaultPrefs();
            setFirstTime(false);
        }

        mProviderDao = ProviderDao.i(context);
    }

    protected String getSharedPreferencesName() {
        return SHARED_PREFERENCES_NAME;
    }

    public void loadDefaultPrefs() {
        setFirstTime(false);
        // Writing 0 replaces the getter's seven-year fallback, so after the first run the ads
        // cache timeout reads 0 until it is set again.
        setAdsCacheTimeout(0);
        setSettingsCacheTimeout(0);
        setSettingsCacheTime(0);
    }

    public boolean getFirstTime() {
        return getBoolean(KEY_FIRST_TIME, true);
    }
    public void setFirstTime(boolean firstTime) {
        putBoolean(KEY_FIRST_TIME, firstTime);
    }

    public long getAdsCacheTimeout() {
        // The fallback DAY_IN_MILLIS * 365 * 7 is 220,752,000,000 ms; it applies only while the
        // key has never been written.
        return getLong(KEY_ADS_CACHE_TIMEOUT, DateUtils.DAY_IN_MILLIS * 365 * 7 );
    }
    public void setAdsCacheTimeout(long timeout) {
        putLong(KEY_ADS_CACHE_TIMEOUT, timeout );
    }
    
    public void setSettingsCacheTimeout(long timeout) {
        // Clamps the value to seven days: a request for 10 days is stored as 604,800,000 ms.
        if (timeout > DateUtils.DAY_IN_MILLIS * 7) {
            timeout = DateUtils.DAY_IN_MILLIS * 7;
        }
        putLong(KEY_SETTINGS_CACHE_TIMEOUT, timeout);
    }
    public void setSettingsCacheTime(long time) {
        putLong(KEY_SETTINGS_CACHE_TIME, time);
    }

}
