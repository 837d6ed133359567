/*
 * A settings screen that mirrors the app's settings object into a SharedPreferences file, shows it
 * through the preferences XML, and copies each edit back. onCreate exports the current values and
 * fills in summaries. While the screen is resumed, a listener imports each changed key into
 * App.settings and refreshes its summary. For a language or theme change it also posts a sticky
 * RestartAppEvent and recreates the activity.
 */
package com.privenex.screenshotblocker.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.privenex.screenshotblocker.App;
import com.privenex.screenshotblocker.R;
import com.privenex.screenshotblocker.events.RestartAppEvent;
import com.privenex.taflib.helpers.LocaleHelper;
import com.privenex.taflib.helpers.LogHelper;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class SettingsFragment extends PreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener,
        Preference.OnPreferenceChangeListener,
        Preference.OnPreferenceClickListener {
    public static String TAG = "SettingsFragment";

    private SharedPreferences mSharedPrefs;
    private Context mContext;

    /**
     * Keys whose summary the settings helper fills in; the password key is handled separately with
     * masking.
     */
    private ArrayList<String> mAutoSummaryPrefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity();

        mSharedPrefs = mContext.getSharedPreferences(SettingsHelper.SHARED_PREFERENCES_NAME,
                Context.MODE_PRIVATE);

        // Export happens before the XML is inflated, so the preferences, bound by name to the same
        // file on the next lines, read the exported values.
        App.settings().exportPrefs(mSharedPrefs);

        getPreferenceManager().setSharedPreferencesName(SettingsHelper.SHARED_PREFERENCES_NAME);
        addPreferencesFromResource(R.xml.settings);

        mAutoSummaryPrefs = new ArrayList<String>();

        mAutoSummaryPrefs.add(SettingsHelper.KEY_PREF_LANGUAGE);
        mAutoSummaryPrefs.add(SettingsHelper.KEY_PREF_THEME);


        // Fills in the initial summaries. The notification and password keys also pass through
        // onPrefChanged, but only the password key changes a summary there.
        for (String key: mAutoSummaryPrefs){
            onPrefChanged(key);
        }

        onPrefChanged(SettingsHelper.KEY_PREF_PERSISTENT_NOTIFICATION);
        onPrefChanged(SettingsHelper.KEY_PREF_PASSWORD);
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {


    }
    @Override
    public void onResume() {
        super.onResume();

        // Listening only between onResume and onPause means edits made while paused aren't
        // imported here.
        mSharedPrefs.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        mSharedPrefs.unregisterOnSharedPreferenceChangeListener(this);
    }


    public void onPrefChanged(String key){
        LogHelper.log("onPrefChanged : " + key);
        // The key must exist in the XML; a missing password preference would make setSummary
        // throw.
        Preference pref = findPreference(key);
        if (mAutoSummaryPrefs.contains(key)) {
            LogHelper.log("mAutoSummaryPrefs.contains : " + key);
            App.settings().updatePreferenceSummary(mContext, pref, key);
        }

        if (key.equals(SettingsHelper.KEY_PREF_PASSWORD)){

            // The regex "." turns each character into "*", so "abc" shows as "***" and the empty
            // default shows nothing.
            String password = App.settings().getPassword().replaceAll(".", "*");
            pref.setSummary(password);
        }
    }
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Returning false rejects the change for any preference that uses this listener.
        return false;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        return false;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        LogHelper.log("onSharedPreferenceChanged : " + key);
        // Imported first, so getLanguage below reads the new value.
        App.settings().importPref(key, sharedPreferences);

        if (key.equals(SettingsHelper.KEY_PREF_LANGUAGE)){
            LocaleHelper.setLocale(mContext, App.settings().getLanguage());
            // Posted sticky, so a subscriber that registers after the recreation still receives
            // the event.
            EventBus.getDefault().postSticky(new RestartAppEvent());
            getActivity().recreate();
        } else if (key.equals(SettingsHelper.KEY_PREF_THEME)){
            EventBus.getDefault().postSticky(new RestartAppEvent());
            getActivity().recreate();
        }

        onPrefChanged(key);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);

        // The host must be an AppCompatActivity with a support action bar.
        AppCompatActivity activity = (AppCompatActivity)getActivity();
        activity.getSupportActionBar().setTitle(getResources().getString(R.string.uiSettings_windowTitle));
    }
}
