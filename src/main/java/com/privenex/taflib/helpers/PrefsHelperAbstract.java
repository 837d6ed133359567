/*
 * Base for preference helpers that deliver change callbacks on a private background thread. The
 * constructor takes the context from Gtaf and calls init, which starts a HandlerThread and creates
 * the listener list and the list of muted keys. notifyListeners posts one Runnable per listener to
 * that thread's Handler, so callbacks arrive asynchronously and run one after another. migrate
 * reads every entry of the SharedPreferences file named by the subclass and hands each key to
 * importPref.
 */
package com.privenex.taflib.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;

import com.privenex.taflib.Gtaf;
import com.privenex.taflib.types.WeakArrayList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public abstract  class PrefsHelperAbstract {
    public static String TAG = "PrefsHelperAbstract";


    public static Integer TYPE_INT = 0;
    public static Integer TYPE_LONG = 1;
    public static Integer TYPE_FLOAT = 2;
    public static Integer TYPE_STRING = 3;
    public static Integer TYPE_BOOLEAN = 4;

    /**
     * A key in this list makes notifyListeners return without posting anything.
     */
    protected List<String> mDisabledCallbackKeys;

    public interface PrefsListener {
        void onPrefChanged(String key);
    }

    protected  WeakArrayList<PrefsListener> mPrefsListeners;

    protected HashMap<String, Integer> mPrefKeys = new HashMap<>();

    protected volatile HandlerThread mThread;
    protected volatile Handler mAsyncHandler;

    protected Context mContext;

    public PrefsHelperAbstract(){
        mContext = Gtaf.getContext();
        init();
    }

    /**
     * startThreads runs first, so mAsyncHandler exists before any listener can be registered or
     * notified.
     */
    protected void init(){
        startThreads();
        mPrefsListeners = new WeakArrayList<>();
        mDisabledCallbackKeys = new ArrayList<>();

    }

    protected abstract String getSharedPreferencesName();

    /**
     * Iterates over the keys of getAll(). The subclass's importPref decides how each value is read
     * from oldPrefs and stored.
     */
    public void migrate( ){
        Context context = mContext;
        //use this method to read the old shared preferences file
        SharedPreferences oldPrefs;
        oldPrefs = context.getSharedPreferences(getSharedPreferencesName(), Context.MODE_PRIVATE);

        for(String key : oldPrefs.getAll().keySet()){
            if  (Gtaf.isDebug())LogHelper.log(TAG, key);
            importPref(key, oldPrefs);
        }
    }

    public abstract void importPref(String key, SharedPreferences oldPrefs);


    private void startThreads(){
        mThread = new HandlerThread("");
        mThread.start();
        mAsyncHandler = new Handler(mThread.getLooper());
    }


    public void addPrefsListener(PrefsListener listener){
        synchronized (mPrefsListeners){
            mPrefsListeners.addUnique(listener);
        }
    }

    public void removePrefsListener(PrefsListener listener){
        synchronized (mPrefsListeners){
            mPrefsListeners.remove(listener);
        }
    }

    /**
     * The listeners are taken while the list lock is held, but onPrefChanged runs later on
     * mThread. A listener removed right after this call can therefore still receive the pending
     * callback.
     */
    public void notifyListeners(final String key){

        if (mDisabledCallbackKeys.contains(key))
            return;

        synchronized (mPrefsListeners) {

            Iterator<PrefsListener> iterator = mPrefsListeners.iterator();
            while (iterator.hasNext()) {
                final PrefsListener listener = iterator.next();
                mAsyncHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        listener.onPrefChanged(key);
                    }
                });

            }
        }
    }






}
