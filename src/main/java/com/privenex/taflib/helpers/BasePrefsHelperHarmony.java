/*
 * Stores typed settings in a SharedPreferences opened through the Harmony library under a name
 * each subclass supplies, and forwards every change notice to registered listeners on a background
 * thread. The constructor picks a context and calls init, which starts the handler thread, creates
 * the listener and disabled-key lists, and only then opens the preferences and registers the
 * change listener, so notices never reach missing lists. Every getter and put first calls
 * prefsAvailable, which retries opening: reads then fall back to their default and writes are
 * dropped. migrate, importPref and exportPrefs copy values only for keys whose type was registered
 * in mPrefKeys.
 */
package com.privenex.taflib.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.SeekBarPreference;

import com.frybits.harmony.Harmony;
import com.privenex.taflib.Gtaf;
import com.privenex.taflib.types.WeakArrayList;

import java.util.ArrayList;
import java.util.Map;

abstract public class BasePrefsHelperHarmony extends PrefsHelperAbstract {
    public static String TAG = "BasePrefsHelperHarmony";
    private SharedPreferences.Editor mEditor;
    PreferenceChangeListenerImpl mPreferenceChangeListener;
    protected SharedPreferences mPrefs;


    public BasePrefsHelperHarmony(Context context) {
        // The application context is kept rather than the caller's. When both sources are null,
        // neither branch assigns mContext, and a failure while opening in initPrefs is only
        // logged.
        if(context != null) {
            mContext = context.getApplicationContext();
        } else if(Gtaf.getContext() != null){
            mContext = Gtaf.getContext();
        }
        init();
    }

    @Override
    protected void init() {
        startThreads();
        mPrefsListeners = new WeakArrayList<>();
        mDisabledCallbackKeys = new ArrayList<>();
        initPrefs();
    }

    /**
     * Opens the store at most once: the early return stops a second change listener from being
     * registered when prefsAvailable retries. If opening throws, the error is logged and mPrefs
     * stays null, so later calls try again.
     */
    void initPrefs(){
        try{
            if (mPrefs != null)
                return;

            mPrefs = Harmony.getSharedPreferences(mContext, getSharedPreferencesName());
            // Every put overload writes through this single editor created here.
            mEditor = mPrefs.edit();

            mPreferenceChangeListener = new PreferenceChangeListenerImpl();
            // The listener is kept in a field so the object stays reachable for as long as it is
            // registered.
            mPrefs.registerOnSharedPreferenceChangeListener(mPreferenceChangeListener);
        }catch (Exception e){
            LogHelper.logXSilent(e);
        }
    }

    @Override
    protected abstract String getSharedPreferencesName() ;

    /**
     * A key's type decides how importPref and exportPrefs read and write it; a key with no type is
     * skipped by both.
     */
    public void setPrefType(String key, Integer type){
        mPrefKeys.put(key, type);
    }

    @Override
    public void importPref(String key, SharedPreferences preferences) {
        try
        {
            // only keys with a registered type are imported
            if(!mPrefKeys.containsKey(key)) return;

            // The source is read with its zero-like default and passed to the matching put
            // overload. For example, a TYPE_INT key holding 5 becomes put(key, 5), which commits
            // only if this store does not already hold 5.
            int prefType = mPrefKeys.get(key);
            if(prefType == TYPE_BOOLEAN){
                put(key, preferences.getBoolean(key, false));
            }
            else if(prefType == TYPE_INT){
                put(key,  preferences.getInt(key, 0));
            }
            else if(prefType == TYPE_FLOAT){
                put(key,  preferences.getFloat(key, 0));
            }
            else if(prefType == TYPE_LONG){
                put(key,  preferences.getLong(key, 0));
            }
            else if(prefType == TYPE_STRING){
                put(key,  preferences.getString(key, ""));
            }
            else {
                throw new Exception("Unknown oref type");
            }
        }catch (Exception e){
            LogHelper.logx(e);
        }
    }

    /**
     * Returns true once the store is open, retrying initPrefs each time it is not.
     */
    public boolean prefsAvailable(){
        if(mPrefs != null)
            return true;

        initPrefs();

        if(mPrefs == null){
            return false;
        }

        return true;
    }
    public void exportPrefs(SharedPreferences destPrefs){
        // copy all typed preferences into the destination preferences

        if(!prefsAvailable()) return ;

        String key ="";
        try{
            // Each stored entry gets its own editor and commit, so a failure on one key is logged
            // (with the key in debug builds) without stopping the remaining keys.
            for (Map.Entry<String,?> entry : mPrefs.getAll().entrySet()) {
                SharedPreferences.Editor editor = destPrefs.edit();
                key = entry.getKey();
                if(mPrefKeys.containsKey(entry.getKey())){
                    try{

                        int prefType = mPrefKeys.get(entry.getKey());
                        if(prefType == TYPE_BOOLEAN){
                            if(mPrefs.contains(entry.getKey()))
                                editor.putBoolean(entry.getKey(), mPrefs.getBoolean(entry.getKey(), false));
                        }
                        else if(prefType == TYPE_INT)
                        {
                            if(mPrefs.contains(entry.getKey()))
                                editor.putInt(entry.getKey(), mPrefs.getInt(entry.getKey(), 0));
                        }
                        else if(prefType == TYPE_FLOAT)
                        {
                            if(mPrefs.contains(entry.getKey()))
                                editor.putFloat(entry.getKey(), mPrefs.getFloat(entry.getKey(), 0));
                        }
                        else if(prefType == TYPE_LONG)
                        {
                            if(mPrefs.contains(entry.getKey()))
                                editor.putLong(entry.getKey(), mPrefs.getLong(entry.getKey(), 0));
                        }
                        else if(prefType == TYPE_STRING)
                        {
                            if(mPrefs.contains(entry.getKey()))
                                editor.putString(entry.getKey(), mPrefs.getString(entry.getKey(), ""));
                        }

                        editor.commit();
                    }
                    catch (Exception e){
                        LogHelper.logx(e);
                        if(Gtaf.isDebug()){
                            LogHelper.log(TAG, "Key   : "+ key);

                        }

                    }
                }
            }
        }catch (Exception e){
            LogHelper.logx(e);

            if(Gtaf.isDebug()){
                LogHelper.log(TAG, "Key   : "+ key);

            }
        }
    }

    @Override
    public void migrate() {

        // import preferences from the standard shared preferences of the same name
        SharedPreferences prefs = mContext.getSharedPreferences(getSharedPreferencesName(), Context.MODE_PRIVATE);
        Map<String,?> keys = prefs.getAll();

        for(String key: keys.keySet()) {
            if(Gtaf.isDebug()){
                LogHelper.log(TAG, key);
            }
            importPref(key, prefs);
        }
    }

    public boolean contains(String key) {
        if (!prefsAvailable()) return false;
        return mPrefs.contains(key);
    }

    public int getInt(String key, int defaultValue) {
        if (!prefsAvailable()) return defaultValue;
        return mPrefs.getInt(key, defaultValue);
    }

    public void put(String key, int value) {
        if(!prefsAvailable()) return;

        // The contains check is needed because a missing key reads as 0: without it, put(key, 0)
        // on a new key would match the default and never be written.
        if(contains(key) && getInt(key, 0) == value ) return;

          try {
            mEditor
                    .putInt(key, value)
                    .commit();
          }catch (Exception e){
              LogHelper.logXSilent(e);
          }
    }

    public long getLong(String key, long defaultValue) {
        if (!prefsAvailable()) return defaultValue;
        return mPrefs.getLong(key, defaultValue);
    }

    public void put(String key, long value) {
        if(!prefsAvailable()) return;

        if(contains(key) && getLong(key, 0) == value ) return;

        try {
            mEditor
                    .putLong(key, value)
                    .commit();
        }catch (Exception e){
            LogHelper.logXSilent(e);
        }
    }

    public float getFloat(String key, float defaultValue) {
        if (!prefsAvailable()) return defaultValue;
        return mPrefs.getFloat(key, defaultValue);
    }

    public void put(String key, float value) {
        if(!prefsAvailable()) return;

        if(contains(key) && getFloat(key, 0) == value ) return;

        try {
            mEditor
                    .putFloat(key, value)
                    .commit();
        }catch (Exception e){
            LogHelper.logXSilent(e);
        }
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        if (!prefsAvailable()) return defaultValue;
        return mPrefs.getBoolean(key, defaultValue);
    }

    public void put(String key, boolean value) {
        if(!prefsAvailable()) return;
        // A missing key would read as false and skip writing false, hence contains is checked
        // first.
        if(contains(key) && getBoolean(key, false) == value ) return;

        try{
            mEditor
                    .putBoolean(key, value)
                    // forced write
                    .commit();
        }catch (Exception e){
            LogHelper.logXSilent(e);
        }
    }

    public boolean getBoolean(String key, String subKey, boolean defaultValue) {
        if (!prefsAvailable()) return defaultValue;
        // Sub-keys are stored flat as key + ":" + subKey; for example ("sync", "wifi") reads
        // "sync:wifi".
        return mPrefs.getBoolean(key+":"+subKey, defaultValue);
    }

    public void put(String key, String subKey, boolean value) {
        if(!prefsAvailable()) return;

        // The key is joined before the equality check, so the check and the write both use the
        // combined name.
        key = key + ":" + subKey;
        if(contains(key) && getBoolean(key, false) == value ) return;

        try {
            mEditor
                    .putBoolean(key, value)
                    .commit();
        }catch (Exception e){
            LogHelper.logXSilent(e);
        }
    }

    public String getString(String key, String defaultValue) {
        if (!prefsAvailable()) return defaultValue;
        return mPrefs.getString(key, defaultValue);
    }

    public void put(String key, String value) {
        if(!prefsAvailable()) return;

        // A null value never equals the stored string, so it is always written; SharedPreferences
        // treats putString with null as removing the key.
        if(contains(key) && getString(key, "")!= null &&  getString(key, "").equals(value))  return;

        try {
            mEditor
                    .putString(key, value)
                    .commit();
        }catch (Exception e){
            LogHelper.logXSilent(e);
        }
    }

    @Override
    public String toString() {
        // Lists every stored entry as "key : value", one per line, under a header naming the
        // store; returns an empty string when the store cannot be opened.
        if(!prefsAvailable()) return "";
        String str = "Shared preferences ("+getSharedPreferencesName()+")\n";
        for (Map.Entry<String,?> entry : mPrefs.getAll().entrySet()) {
            str+= entry.getKey() + " : "+ entry.getValue()+"\n";
            
        }
        return  str;
    }

    /**
     * Returns false only when the store cannot be opened. Preference types other than these three
     * are left unchanged but still return true.
     */
    public boolean updatePreferenceSummary(Context context, Preference pref, String key) {
        if (!prefsAvailable()) return false;
        
        if (pref instanceof EditTextPreference) {
            pref.setSummary(mPrefs.getString(key, ""));
        } else if (pref instanceof ListPreference) {
            String selectedEntry = mPrefs.getString(key, "");
            ListPreference listPref = (ListPreference) pref;
            // The stored value is mapped to its display label. A value not in the list gives index
            // -1 and a null summary.
            int prefIndex = listPref.findIndexOfValue(selectedEntry);

            String strVal = (String) (prefIndex >= 0 ? listPref.getEntries()[prefIndex] : null);
            pref.setSummary(strVal);
        } else if (pref instanceof SeekBarPreference) {
            int selectedEntry = mPrefs.getInt(key, 0);
            SeekBarPreference numPref = (SeekBarPreference) pref;
            // A stored 30 with a maximum of 100 shows "30/100".
            String postFix = "/" + numPref.getMax();
            pref.setSummary(selectedEntry +postFix);
        }
        return true;
    }

    //-------------------------------------------


    class PreferenceChangeListenerImpl implements SharedPreferences.OnSharedPreferenceChangeListener{
        @Override
        public void onSharedPreferenceChanged(final SharedPreferences prefs, final String key) {
            // Runs for every change to the store, including writes made by this class's own put
            // methods.
            notifyListeners (key);
        }
    }


    //------------------ ASYNC ----------------------------


    private void startThreads() {
        // The looper of this thread backs mAsyncHandler, so listener callbacks run off the
        // caller's thread in the order they were posted.
        mThread = new HandlerThread("");
        mThread.start();
        mAsyncHandler = new Handler(mThread.getLooper());
    }

    @Override
    public void addPrefsListener(PrefsHelperAbstract.PrefsListener listener) {
        // Locks the same list that notifyListeners iterates, so adding and removing do not overlap
        // a notification pass.
        synchronized (mPrefsListeners) {
            mPrefsListeners.addUnique(listener);
        }
    }

    @Override
    public void removePrefsListener(PrefsHelperAbstract.PrefsListener listener) {
        synchronized (mPrefsListeners) {
            mPrefsListeners.remove(listener);
        }
    }

    @Override
    public void notifyListeners(final String key) {
        // Keys in the disabled list produce no callbacks at all.
        if(mDisabledCallbackKeys.contains(key)) return;

        synchronized (mPrefsListeners) {
            for (final PrefsHelperAbstract.PrefsListener listener : mPrefsListeners) {
                if (mAsyncHandler != null) {
                    // Each listener gets its own posted task, so callbacks run after this method
                    // returns and may see a value that has since changed again. When mAsyncHandler
                    // is null, no callback is delivered.
                    mAsyncHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onPrefChanged(key);
                        }
                    });
                }
            }
        }
    }

}
