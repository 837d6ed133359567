/*
 * Keeps the service's run flags in a preferences store, shared through the singleton from i().
 * Reads are chained: activated() needs started(), while globalActivation(), resumed() and
 * flagsAvailable() each need activated(), so clearing started makes all of them read false.
 * reset() saves the old started and global values in SavedFlags before clearing every flag.
 */
package com.privenex.screenshotblocker.server;

import android.content.Context;

import com.privenex.screenshotblocker.App;
import com.privenex.taflib.helpers.BasePrefsHelperHarmony;
import com.privenex.taflib.helpers.LogHelper;

public class ServerFlags extends BasePrefsHelperHarmony {
    public static String TAG = "ServerFlags";

    public static String SHARED_PREFERENCES_NAME = "flags";
    /**
     * Created lazily by i() with the application context; i() is synchronized, so only one
     * instance is created.
     */
    private  static ServerFlags sInstance;

    public static String KEY_FLAG_SERVER_STARTED = "flagServerStarted";
    public static String KEY_FLAG_SERVER_ACTIVATED = "flagServerActivated";
    public static String KEY_FLAG_SERVER_GLOBAL_ACTIVATION = "flagServerGlobalActivation";
    public static String KEY_FLAGS_AVAILABLE = "flagsAvailable";
    public static String KEY_FLAG_SERVER_PAUSED = "flagServerPaused";

    /**
     * Filled only by reset(), with the values from before the last reset.
     */
    private SavedFlags mSavedFlags = new SavedFlags();

    public static synchronized ServerFlags i() {
        if (sInstance == null) {
            sInstance = new ServerFlags(App.getContext());
        }
        return sInstance;
    }

    public ServerFlags(Context context) {
        super(context);
    }

    @Override
    protected String getSharedPreferencesName() {
        return SHARED_PREFERENCES_NAME;
    }

    public SavedFlags savedFlags(){
        return mSavedFlags;
    }

    /**
     * Because the copy uses the chained getters, global activation is saved as true only if
     * started and activated were set at that moment.
     */
    public void reset(){
        LogHelper.log(TAG, "reset start");
        setFlagsAvailable(false);
        mSavedFlags.started = started();
        mSavedFlags.globalActivation = globalActivation();

        LogHelper.log(TAG, "reset mid");
        setStarted(false);
        setActivated(false);
        setGlobalActivation(false);
        setPaused(false);
        setFlagsAvailable(true);
        LogHelper.log(TAG, "reset end");
    }

    /**
     * The key defaults to true, so before any reset, activated() alone decides.
     */
    public boolean flagsAvailable(){
        return activated() && getBoolean(KEY_FLAGS_AVAILABLE, true);
    }
    private void setFlagsAvailable(boolean flag){
        put(KEY_FLAGS_AVAILABLE, flag);

    }
    public boolean globalActivation(){
        return activated() && getBoolean(KEY_FLAG_SERVER_GLOBAL_ACTIVATION, false);
    }

    public void setGlobalActivation(boolean flag){
        put(KEY_FLAG_SERVER_GLOBAL_ACTIVATION, flag);
    }

    public boolean activated(){
        return started() && getBoolean(KEY_FLAG_SERVER_ACTIVATED, false);
    }

    public void setActivated(boolean flag){
        put(KEY_FLAG_SERVER_ACTIVATED, flag);
    }

    public boolean started(){
        return getBoolean(KEY_FLAG_SERVER_STARTED, false);
    }

    public void setStarted(boolean flag){
        put(KEY_FLAG_SERVER_STARTED, flag);
    }

    /**
     * After deactivation this reads false, whatever the paused key holds.
     */
    public boolean resumed(){
        return activated() && !getBoolean(KEY_FLAG_SERVER_PAUSED, false);
    }

    public void setPaused(boolean flag){
        put(KEY_FLAG_SERVER_PAUSED, flag);
    }

    class SavedFlags{
         public boolean started = false;
         public boolean globalActivation = false;
    }
}
