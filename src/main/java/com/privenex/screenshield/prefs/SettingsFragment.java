/*
 * Shows the settings screen backed by the SettingsHelper preferences file and keeps it in step
 * with App.settings(). On create it sets the locale and exports the current settings into that
 * file, then inflates the preferences and fills their summaries. While the fragment is resumed,
 * each change to the file is imported back into App.settings(). A language or theme change also
 * posts a sticky RestartAppEvent and restarts the activity, and every change refreshes that
 * preference's summary through onPrefChanged.
 */
package com.privenex.screenshield.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.privenex.screenshield.App;
import com.privenex.screenshield.events.RestartAppEvent;
import com.privenex.screenshotblocker.R;
import com.privenex.taflib.helpers.AppHelper;
import com.privenex.taflib.helpers.LogHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class SettingsFragment extends PreferenceFragmentCompat implements
        SharedPreferences.OnSharedPreferenceChangeListener,
        Preference.OnPreferenceChangeListener,
        Preference.OnPreferenceClickListener{
    public static String TAG = SettingsFragment.class.getSimpleName();

    private SharedPreferences mSharedPrefs;
    private Context mContext;

    private ArrayList<String> mAutoSummaryPrefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity().getApplicationContext();
        // The locale is applied before the preferences are inflated, so the strings resolved from
        // the XML use the chosen language.
        AppHelper.setLocale(mContext, App.settings().getLanguage());

        mSharedPrefs = mContext.getSharedPreferences(SettingsHelper.SHARED_PREFERENCES_NAME, mContext.MODE_PRIVATE);
        App.settings().exportPrefs(mSharedPrefs);

        // The file name must be set before addPreferencesFromResource, so the inflated preferences
        // bind to the same file as mSharedPrefs and the exported values.
        getPreferenceManager().setSharedPreferencesName(SettingsHelper.SHARED_PREFERENCES_NAME);

        addPreferencesFromResource(R.xml.settings);


        mAutoSummaryPrefs = new ArrayList<>();
        mAutoSummaryPrefs.add(SettingsHelper.KEY_PREF_LANGUAGE);
        mAutoSummaryPrefs.add(SettingsHelper.KEY_PREF_THEME);

        for (String key : mAutoSummaryPrefs) {
            onPrefChanged(key);
        }

        // Of these three keys, only the password key has a branch in onPrefChanged, which masks
        // its summary.
        onPrefChanged(SettingsHelper.KEY_PREF_PERSISTENT_NOTIFICATION);
        onPrefChanged(SettingsHelper.KEY_PREF_AUTOSTART_SERVER_ONBOOT);
        onPrefChanged(SettingsHelper.KEY_PREF_PASSWORD);


    }

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {

    }

    @Override
    public void onResume() {
        super.onResume();

        // The listener is registered here and removed in onPause, so changes are handled only
        // while the screen is in front.
        mSharedPrefs.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        mSharedPrefs.unregisterOnSharedPreferenceChangeListener(this);
    }


    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        return false;
    }

    /**
     * Keys listed in mAutoSummaryPrefs get their summary from the settings helper. The password
     * summary shows one asterisk per character, so "abc" becomes "***", and an empty password
     * shows an empty summary.
     */
    public void onPrefChanged(String key){

        LogHelper.log("onPrefChanged : " + key);
        Preference pref = findPreference(key);

        if (mAutoSummaryPrefs.contains(key)) {

            LogHelper.log("mAutoSummaryPrefs.contains : " + key);
            pref = findPreference(key);
            App.settings().updatePreferenceSummary(mContext, pref, key);


        }

        if (key.equals(SettingsHelper.KEY_PREF_PASSWORD)) {
            pref.setSummary(App.settings().getPassword().replaceAll(".","*"));
        }

    }


    @Override
    public boolean onPreferenceClick(Preference preference) {

        String key = preference.getKey();
        return false;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {

        LogHelper.log("onSharedPreferenceChanged : " + key);

        // The value is imported first, so the locale and restart logic below read the new setting
        // rather than the old one.
        App.settings().importPref(key, prefs);

        if (key.equals(SettingsHelper.KEY_PREF_LANGUAGE)) {
            AppHelper.setLocale(mContext, App.settings().getLanguage());
            // The event is sticky, so subscribers that register after the restart still receive
            // it.
            EventBus.getDefault().postSticky(new RestartAppEvent());
            AppHelper.restartClearActivityOutside(getActivity());
        }  else if(key.equals(SettingsHelper.KEY_PREF_THEME)){
            EventBus.getDefault().postSticky(new RestartAppEvent());
            AppHelper.restartClearActivityOutside(getActivity());
        }

            onPrefChanged(key);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.uiSettings_windowTitle));
    }


}
