/*
 * Relays foreground-package changes to registered listeners on the thread of the Handler passed
 * in. updateCurrentRunningApp is the entry point. Both it and notifyRunningAppStateListeners do
 * nothing until start has been called. stop drops all listeners and pending posts, so listeners
 * must be added again after a restart.
 */
package com.privenex.taflib.managers;

import android.os.Handler;

import com.privenex.taflib.Gtaf;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.types.WeakArrayList;

import java.util.ArrayList;
import java.util.List;

public class RunningAppsManager {


    public static String TAG = RunningAppsManager.class.getSimpleName();

    String PACKAGE_ANDROID_SYSTEM_UI = "com.android.systemui";

    protected volatile Handler mHandler;
    boolean mEnableClassNameEvents = false;
    List<String> mRunningApps = new ArrayList<String>();

    private String mCurrentRunningApp;
    private String mCurrentClassName;

    /**
     * Listeners are held weakly, so one that nothing else references drops out without
     * removeListener.
     */
    private WeakArrayList<RunningAppsListener> mRunningAppsListeners = new WeakArrayList<>();
    long mLastEventTime;

    // volatile: start and stop run on one thread, updates arrive on another
    protected volatile boolean mStarted = false;

    public RunningAppsManager(Handler handler){
        // A null handler is only logged, not rejected, and notifications are then skipped by the
        // null checks in notifyRunningAppStateListeners and stop.
        if( handler == null)
            LogHelper.logx(new Exception("Null handler"));

        mHandler  = handler;
        mLastEventTime = 0;
        reset();
    }

    public void reset(){
        LogHelper.log(TAG," reset");
        mCurrentRunningApp="";
        mCurrentClassName = "";
    }

    public synchronized void start(){
        mStarted = true;
    }

    public synchronized void stop(){
        mStarted = false;
        // After a later start nothing is delivered until listeners are added again.
        mRunningAppsListeners.clear();
        // Discards notifications posted earlier that have not run yet, so none of them reach
        // listeners after this call.
        if( mHandler != null)
            mHandler.removeCallbacksAndMessages(null);
    }

    public void updateCurrentRunningApp(String packageName) {
        if( !mStarted) {
            if( Gtaf.isDebug())
                LogHelper.log(TAG,"not started");

            return;
        }

        LogHelper.log(TAG,"updateCurrentRunningApp " + packageName);
        onRunningAppChanged(packageName);
    }

    private void onRunningAppChanged(String newRunningApp) {
        notifyRunningAppStateListeners(newRunningApp);
    }


    public void addListener(RunningAppsListener listener){
        mRunningAppsListeners.addUnique(listener);
    }


    public void removeListener(RunningAppsListener listener){
        mRunningAppsListeners.remove(listener);
    }




    /**
     * Each call posts one runnable, so delivery is asynchronous on the handler's thread and
     * follows posting order.
     */
    public void notifyRunningAppStateListeners(final String pkg){

        if( !mStarted)
            return;

        LogHelper.log(TAG,"notifyRunningAppStateListeners listeners " + mRunningAppsListeners.size());

        if( mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The weak list's iterator skips listeners that were already collected and
                    // prunes them.
                    for(RunningAppsListener listener : mRunningAppsListeners){
                        listener.onRunningAppChanged(pkg);
                    }
                }
            });
        }
    }


    public interface RunningAppsListener{
        void onRunningAppChanged(String pkg);
    }

}
