/*
 * Polls for the foreground package on a private background thread and forwards each change to a
 * RunningAppsManager. The single shared instance comes from i(). setup must run before start or
 * stop because it creates the thread and handler they use, and release stops polling and ends the
 * thread. WatcherRunnable runs one check and, while running, reposts itself every
 * mWatcherRefreshDelay ms. A package is forwarded only when it differs from the last one
 * forwarded, so an app that stays in front produces no further updates.
 */
package com.privenex.taflib.managers;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import com.privenex.taflib.Gtaf;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class RunningAppsWatcher {

    public static String TAG = RunningAppsWatcher.class.getSimpleName();
    /**
     * Default poll interval in milliseconds.
     */
    private static int WATCHER_REFRESH_DELAY=500;
    private Context mContext;
    private HandlerThread mThread;
    private Handler mAsyncHandler;
    /**
     * Last package forwarded; it starts empty, so the first non-empty package detected is always
     * forwarded.
     */
    private String mCurrentRunningAppPackage = "";
    RunningAppsManager mRunningAppsManager;

    private boolean mIsSetup = false;

    private WatcherRunnable mWatcher;
    long mWatcherRefreshDelay;


    private RunningAppsWatcher() {
        mContext  = Gtaf.getContext();
        mWatcher = new WatcherRunnable();
        mWatcherRefreshDelay = WATCHER_REFRESH_DELAY;
    }


    /**
     * The holder class creates the instance on the first call, and class initialization makes that
     * creation thread-safe.
     */
    static public RunningAppsWatcher i() {
        return Loader.INSTANCE;
    }

    private static class Loader {
        static final RunningAppsWatcher INSTANCE = new RunningAppsWatcher();
    }

    /**
     * Takes effect at the next repost, because run reads the field each time it reschedules.
     */
    public void setWatcherRefreshDelay(long millis){
        mWatcherRefreshDelay = millis;
    }

    public void setup(RunningAppsManager manager){
        // Repeated calls are ignored, so the manager from the first call is kept until release.
        if( mIsSetup)
            return;

        mThread = new HandlerThread("");
        mThread.start();
        // Every poll after the first runs on this thread's looper.
        mAsyncHandler = new Handler(mThread.getLooper());

        mRunningAppsManager = manager;
        mIsSetup = true;
    }

    @SuppressLint("NewApi")
    public void release(){
        if( !mIsSetup)
            return;

        stop();
        // Called after stop has removed pending polls, so the thread ends without running another
        // check.
        mThread.quitSafely();

        mRunningAppsManager = null;
        mIsSetup = false;
    }


    /**
     * The first check runs at once on the caller's thread, and the repost needs the handler that
     * setup creates.
     */
    public void start(){
        mWatcher.start();
    }

    public void stop(){
        // A poll that reposts after this removal returns at its mIsRunning check without
        // rescheduling.
        mAsyncHandler.removeCallbacksAndMessages(null);
        mWatcher.stop();
    }

    public boolean isRunning(){
        if( !mIsSetup)
            return false;

        return mWatcher.isRunning();
    }



    private void onNewAppStarted(String newRunningApp){
       // Recorded before notifying, so the next poll compares against the package just forwarded.
       mCurrentRunningAppPackage = newRunningApp;
       mRunningAppsManager.updateCurrentRunningApp(mCurrentRunningAppPackage);
    }

    public class WatcherRunnable implements Runnable {

        List<String> mOldActivePackages = new ArrayList<>();
        boolean mIsRunning = false;
        @Override
        public synchronized void run() {
            if( !mIsRunning)
                return;


            String currentActivePackage;

            // API 21 and above read usage stats; older versions ask ActivityManager for the top
            // task.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                currentActivePackage=getActivePackage();
            } else {
                currentActivePackage = getActivePackageCompat();
            }

            // null when no package could be detected
            if ( currentActivePackage != null && !currentActivePackage.equals(mCurrentRunningAppPackage)) {
                onNewAppStarted(currentActivePackage);
            }

            // Reschedules itself on the background handler; the loop ends only when stop clears
            // the flag.
            if( mIsRunning)
                mAsyncHandler.postDelayed(this,mWatcherRefreshDelay);
        }

        synchronized public void start(){
            mIsRunning = true;
            run();
        }

        synchronized public void stop(){
            mIsRunning = false;
            mOldActivePackages.clear();
        }

        public boolean isRunning(){
            return mIsRunning;
        }

        /**
         * Get the current running application before lollipop
         */
        private String getActivePackageCompat() {
                final ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
                // Asks for at most one task, the one currently on top.
                final List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
                return taskInfo.get(0).topActivity.getPackageName();
        }

        /***
         * Returns the most recently used package from lollipop onwards, or null
         */
        private String getActivePackage() {
                String currentApp = null;
                if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    UsageStatsManager usm = (UsageStatsManager) mContext.getSystemService(Context.USAGE_STATS_SERVICE);
                    long time = System.currentTimeMillis();

                    // Queries only the last 10 seconds (1000 * 10 ms), so an empty result returns
                    // null and the previous package stays current.
                    List<UsageStats> appList = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY,  time - 1000 * 10, time);
                    if (appList != null && appList.size() > 0) {
                        // Keyed by last-used time, so lastKey is the most recent use; with A at
                        // 100 and B at 250, B is returned. Entries with equal times overwrite each
                        // other, and the later one in list order wins.
                        SortedMap< Long, UsageStats > mySortedMap = new TreeMap<Long, UsageStats>();
                        for (UsageStats usageStats : appList) {
                            mySortedMap.put(usageStats.getLastTimeUsed(),
                                    usageStats);
                        }
                        if (!mySortedMap.isEmpty()) {
                            currentApp = mySortedMap.get(
                                    mySortedMap.lastKey()).getPackageName();
                        }
                    }

                }

                return currentApp;
            }
    }

}
