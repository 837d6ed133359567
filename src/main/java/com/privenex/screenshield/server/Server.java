/*
 * Runs as a foreground Android service that switches a screenshot protector on or off depending on
 * which app is in the foreground. Intents arrive through onStartCommand and are queued onto a
 * background HandlerThread, where processAction dispatches them to synchronized action methods
 * that start or stop the running-apps manager and watcher. Each foreground-app change comes back
 * through a weakly held listener to onRunningAppChanged, which checks the target-app database and
 * the global-activation flag, then calls activateAction or deactivateAction. updateState mirrors
 * state changes into the shared Flags object, which bound clients read, and into persisted
 * settings, so recoverAction can rebuild them after the service is recreated.
 */
package com.privenex.screenshield.server;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.privenex.screenshield.MainActivity;
import com.privenex.screenshield.db.TargetAppDB;
import com.privenex.screenshield.db.TargetAppEntity;
import com.privenex.screenshield.logic.ScreenshotProtector;
import com.privenex.screenshield.prefs.SettingsHelper;
import com.privenex.screenshield.pro.ProHelper;
import com.privenex.screenshotblocker.R;
import com.privenex.taflib.helpers.DisplayHelper;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.MsgHelper;
import com.privenex.taflib.helpers.PackageHelper;
import com.privenex.taflib.helpers.ResHelper;
import com.privenex.taflib.managers.RunningAppsManager;
import com.privenex.taflib.managers.RunningAppsWatcher;
import com.privenex.taflib.types.BreakException;

import java.lang.ref.WeakReference;

public class Server extends Service {
    public static String TAG = Server.class.getSimpleName();
    void loadDefaults(){
        mIsForegroundEnabled = false;
    }

    public static String EXTRA_ARGS = "extraArgs";
    public static String KEY_FROM_NOTIFICATION = "argFromNotification";
    /**
     * Intent extra holding the caller's ResultReceiver; onStartCommand reads it and passes it to
     * the action method, which reports through sendResult.
     */
    public static String KEY_RECEIVER = "dataReceiver";
    public static String KEY_RESULT = "dataResult";
    public static String KEY_STATE = "dataState";
    public static String KEY_ERROR = "keyError";

    /**
     * updateState stores these in mState; only ACTIVATED/DEACTIVATED and STARTED/STOPPED also
     * change mFlags and settings, so LOADED and IDLE change nothing else.
     */
    public static int STATE_ERROR = -1;
    public static int STATE_IDLE = 0;

    public static int STATE_LOADED = 1;
    public static int STATE_STARTED = 2;
    public static int STATE_STOPPED = 3;
    public static int STATE_ACTIVATED = 4;
    public static int STATE_DEACTIVATED = 5;


    /**
     * processAction compares the incoming intent action against these strings with equals; any
     * action without a branch there falls through to a false result.
     */
    public static String ACTION_DEACTIVATE = "screenshield.action.deactivate";
    public static String ACTION_ACTIVATE = "screenshield.action.activate";

    public static String ACTION_LOAD = "screenshield.action.load";
    public static String ACTION_UNLOAD = "screenshield.action.unload";

    public static String ACTION_SETTINGS = "screenshield.action.settings";
    public static String ACTION_STOP_FROM_NOTIFICATION = "screenshield.action.stopFromNotification";

    public static String ACTION_RESTART_ACTIVATION = "screenshield.action.restartActivation";
    public static String ACTION_SET_LISTENER = "screenshield.action.setListener";

    public static String ACTION_START_GLOBAL_ACTIVATION = "screenshield.action.startGlobalActivation";
    public static String ACTION_STOP_GLOBAL_ACTIVATION = "screenshield.action.stopGlobalActivation";


    public static String DATA_RECEIVER = "dataReceiver";
    public static String DATA_RESULT = "dataResult";
    public static String DATA_STATE = "dataState";

    public static String ACTION_RECOVER = "screenshield.action.recover";
    public static String ACTION_START = "screenshield.action.start";
    public static String ACTION_STOP = "screenshield.action.stop";

    /**
     * Sent as the resultCode of ResultReceiver.send so the receiver can tell which action
     * reported, e.g. startAction sends ACTION_CODE_START, which is 1.
     */
    public static int ACTION_CODE_STATE_CHANGED = 0;
    public static int ACTION_CODE_START = 1;
    public static int ACTION_CODE_STOP = 2;
    public static int ACTION_CODE_ACTIVATE = 3;
    public static int ACTION_CODE_DEACTIVATE = 4;
    public static int ACTION_CODE_START_FOREGROUND = 5;
    public static int ACTION_CODE_STOP_FOREGROUND = 6;
    public static int ACTION_CODE_FORCE_ACTIVATE = 7;
    public static int ACTION_CODE_RESTART_ACTIVATION = 8;
    public static int ACTION_CODE_SET_LISTENER = 9;
    public static int ACTION_CODE_START_GLOBAL_ACTIVATION = 10;
    public static int ACTION_CODE_STOP_GLOBAL_ACTIVATION = 11;
    public static int ACTION_CODE_RECOVER = 12;

    /**
     * Set true in init and false at the end of onDestroy; it is volatile so other threads see the
     * latest value without locking.
     */
    public static volatile boolean isServiceRunning = false;

    /**
     * Live activation flags returned by the binder; they change only through updateState and the
     * global-activation setters in the action methods.
     */
    private Flags mFlags;
    /**
     * Assigned in onCreate and cleared in onDestroy, both times under the Server.class lock.
     */
    private static Server sInstance = null;
    protected int mState;
    boolean mIsForegroundEnabled;

    /**
     * onStartCommand posts every action to mAsyncHandler, so actions run off the main thread, one
     * at a time, in the order they arrived.
     */
    protected volatile HandlerThread mThread;
    protected volatile Handler mAsyncHandler;
    protected volatile Handler mUiHandler;

    protected Context mContext;
    /**
     * Last known rotation angle; onConfigurationChanged compares against it so configuration
     * changes that are not rotations are ignored.
     */
    protected int mCurrentOrientationAngle;

    ScreenshotProtector mScreenshotProtector;
    RunningAppsListener mRunningAppsListener;

    private SettingsHelper mSettings;

    @Override
    public void onCreate() {
        super.onCreate();
        LogHelper.log(TAG, "onCreate");
        mContext = getApplicationContext();
        // Runs before init because, on Android O and later, ServerManager starts this service with
        // startForegroundService, which requires startForeground to be called soon afterwards.
        toggleForeground(true);
        synchronized (Server.class) {
            sInstance = this;
        }

        // The system calls onCreate before onStartCommand, so the handler thread exists before the
        // first action is posted to it.
        init();

        mCurrentOrientationAngle = DisplayHelper.getScreenOrientationAngle(mContext);

        mScreenshotProtector = new ScreenshotProtector(getContext());

        mRunningAppsListener = new RunningAppsListener(this);

        // Only prepares the watcher; startAction is what starts it.
        RunningAppsWatcher.i().setup();

    }

    private void init(){
        isServiceRunning = true;
        loadDefaults();
        mFlags = new Flags();
        mSettings = SettingsHelper.i();

        startThreads();
        updateState(STATE_LOADED);
    }


    @Override
    public void onDestroy() {
        LogHelper.log(TAG, "onDestroy");
        super.onDestroy();

        //in case it was still up
        if(mFlags.isActivated())
            unloadAction(null);

        ServerNotification.cancelAll(mContext);

        // Quitting the looper drops any action still queued, so intents that arrived just before
        // destruction are never processed.
        stopThreads();

        synchronized (Server.class) {
            sInstance = null;
        }
        isServiceRunning = false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        toggleForeground(true);
        ResultReceiver receiver = null;

        String action;
        // A null intent means the system recreated this START_STICKY service after its process was
        // killed.
        if (intent == null) {
            LogHelper.log(TAG, "onStartCommand   intent is null");
            // if server is not running yet and this is a recovery after crash
            action = ACTION_RECOVER;
            intent = new Intent(action);
        } else {
            LogHelper.log(TAG, "onStartCommand   action : " + intent.getAction());
            action = intent.getAction();
            receiver = (ResultReceiver) intent.getParcelableExtra(KEY_RECEIVER);
        }

        if (action != null) {
            try {
                if (action != null) {
                    // The receiver may be null; every action method checks for that before sending
                    // a result.
                    mAsyncHandler.post(new ProcessActionTask(this, intent, receiver));
                } else {
                    throw new Exception("Action is null");
                }
            } catch (Exception e) {
                LogHelper.logx(e);
            }
        }
        // Asks the system to recreate the service after a process kill, which delivers a null
        // intent and so leads to recoverAction.
        return START_STICKY;
    }

    /**
     * Precondition: receiver is non-null, which each caller checks. The Bundle carries only the
     * success flag under DATA_RESULT.
     */
    protected void sendResult(ResultReceiver receiver, int resultCode, boolean success) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(DATA_RESULT, success);
        receiver.send(resultCode, bundle);
    }


    /**
     * Acts only when this instance has not started yet. If settings say the server was running, it
     * clears the saved flags and calls startAction and startGlobalActivation, which write them
     * back through updateState and setGlobalActivation. Otherwise unloadAction shuts the service
     * down. A BreakException counts as success.
     */
    public synchronized boolean recoverAction(ResultReceiver receiver) {
        boolean success = false;

        try {
            if (!mFlags.isStarted()) {
                if (mSettings.getServerStarted()) {
                    //Reset the saved state, then start again.
                    mSettings.setServerStarted(false);
                    // A null receiver here means only one result, the recover result from the
                    // finally block, reaches the caller.
                    startAction(null);

                    if(mSettings.getGlobalActivation()){
                        mSettings.setGlobalActivation(false);
                        startGlobalActivation(null);
                    }

                } else {
                    // unloadAction ends with stopSelf, so a recreation with nothing saved ends the
                    // service again.
                    unloadAction(null);
                }
            }
            success = true;
        } catch (BreakException e) {
            LogHelper.logx(e);
            success = true;
        } catch (Exception e) {
            LogHelper.logx(e);
            success = false;
        } finally {
            if (receiver != null)
                sendResult(receiver, ACTION_CODE_RECOVER, success);
        }

        return success;
    }

    public synchronized void loadAction(ResultReceiver receiver) {

    }


    /**
     * Registers the listener, starts and resets the running-apps manager, then starts the watcher.
     * STATE_STARTED is recorded only if none of these throws; on failure a toast is shown and
     * false is returned, which startGlobalActivation uses to roll back.
     */
    public synchronized boolean startAction(ResultReceiver receiver) {
        LogHelper.log(TAG, "startAction");
        boolean success = false;
        try {
            RunningAppsManager.i().addListener(mRunningAppsListener);
            RunningAppsManager.i().start();
            RunningAppsManager.i().reset();

            RunningAppsWatcher.i().start();
            RunningAppsWatcher.i().setWatcherRefreshDelay(300L);
            success = true;

            updateState(STATE_STARTED);

        } catch (Exception e) {
            LogHelper.logx(e);
            MsgHelper.toastSlow(mContext, ResHelper.getResString(mContext, R.string.msg_error_activationFailed));
        } finally {
            if (receiver != null)
                sendResult(receiver, ACTION_CODE_START, success);
        }

        return success;
    }


    /**
     * Tears down in this order: global flag, listener, watcher, manager, protector, then the
     * stopped state. The finally block always drops foreground status and calls stopSelf, even if
     * a step threw.
     */
    public synchronized void unloadAction(ResultReceiver receiver) {
        boolean success = false;
        try {
            // Cleared before deactivateAction so its updateState(STATE_DEACTIVATED) saves global
            // activation as false.
            mFlags.setGlobalActivation(false);

            RunningAppsManager.i().removeListener(mRunningAppsListener);

            RunningAppsWatcher.i().stop();
            RunningAppsWatcher.i().release();

            RunningAppsManager.i().stop();

            deactivateAction();
            success = true;

            updateState(STATE_STOPPED);
        } catch (Exception e) {
            LogHelper.logx(e);
        } finally {
            if (receiver != null)
                sendResult(receiver, ACTION_CODE_STOP, success);
            toggleForeground(false);
            stopSelf();
        }
    }

    /**
     * Sets the flag and the saved setting before starting, activates the protector at once without
     * waiting for an app change, and resets both if the server could not be started.
     */
    public synchronized boolean startGlobalActivation(ResultReceiver receiver) {
        boolean success = false;

        try {
            LogHelper.log(TAG, "startGlobalActivation");

            mFlags.setGlobalActivation(true);
            mSettings.setGlobalActivation(true);

            // Short-circuits: when already started, startAction is not called again, so the
            // listener is not added a second time.
            success = mFlags.isStarted() || startAction(null);

            if(success){
                activateAction();
            }
            else{
                mFlags.setGlobalActivation(false);
                mSettings.setGlobalActivation(false);
            }

        } catch (Exception e) {
            LogHelper.logx(e);
        } finally {
            if (receiver != null)
                sendResult(receiver, ACTION_CODE_START_GLOBAL_ACTIVATION, success);
        }

        return success;
    }

    /**
     * Clears the flag before deactivateAction so the saved global setting also becomes false. The
     * server stays started, so the next app change can again activate for enabled target apps.
     */
    public synchronized boolean stopGlobalActivation(ResultReceiver receiver) {
        boolean success = true;

        try {
            mFlags.setGlobalActivation(false);
            deactivateAction();
        } catch (Exception e) {
            LogHelper.logx(e);
        } finally {
            if (receiver != null)
                sendResult(receiver, ACTION_CODE_STOP_GLOBAL_ACTIVATION, success);
        }
        return success;
    }


    /**
     * With an empty saved password the service stops at once; otherwise the stop is handed to
     * MainActivity with ACTION_STOP_FROM_NOTIFICATION.
     */
    public synchronized void stopFromNotificationAction() {
        try {
            if(mSettings.getPassword().isEmpty()) {
                unloadAction(null);
            }
            else{
                Intent intent = new Intent(this, MainActivity.class);
                intent.setAction(ACTION_STOP_FROM_NOTIFICATION);

                // NEW_TASK is required to start an activity from a Service context; CLEAR_TASK
                // replaces any existing task of the app.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);

                //collapse the status bar
                Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                sendBroadcast(it);

            }


        } catch (Exception e) {
            LogHelper.logx(e);
        }
    }

    /**
     * Ignores System UI and packages that are neither launchable nor launchers. In global mode
     * every app is protected unless its row is marked excluded; otherwise only apps whose row is
     * enabled are protected. Example: global on, an excluded app comes forward while activated, so
     * deactivateAction runs.
     */
    protected void onRunningAppChanged(String packageName){
        try {
            LogHelper.log(TAG, "onRunningAppChanged " + packageName);

            // Launchers pass this filter, so returning to the home screen is evaluated like any
            // other app and, in selected-app mode, deactivates unless the launcher has an enabled
            // row.
            if (PackageHelper.PACKAGE_ANDROID_SYSTEM_UI.equals(packageName) ||
                    (!PackageHelper.isLaunchable(mContext, packageName) &&
                            !PackageHelper.isLauncher(mContext, packageName))
                    ) {
                LogHelper.log(TAG, "Ignore app " + packageName);
                return;
            }


            // Null when the package has no row; null counts as not excluded in global mode and as
            // not enabled otherwise.
            TargetAppEntity targetApp = TargetAppDB.getOneByPackage(packageName);


            if (mFlags.globalActivation()) {
                // all apps get activated unless we have exclusions for that particular app
                if (targetApp != null && targetApp.getExcluded()) {
                    if (mFlags.isActivated())
                        deactivateAction();
                } else if (!mFlags.isActivated()) {
                    activateAction();
                }
            } else {
                //activate only the selected app
                if (targetApp != null && targetApp.getEnabled()) {
                    // Called even when already activated; activateAction then skips start and only
                    // records the state again.
                    activateAction();
                } else if (mFlags.isActivated()) {
                    deactivateAction();
                }
            }


        } catch (Exception e) {
            LogHelper.logx(e);
        }
    }

    public void onOrientationChanged(){

    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int newOrientation = DisplayHelper.getScreenOrientationAngle(mContext);
        System.out.println(TAG + " : onConfigurationChanged");
        // Example: a change from 0 to 90 calls onOrientationChanged; a non-rotation change that
        // keeps 0 does nothing.
        if (newOrientation != mCurrentOrientationAngle) {
            mCurrentOrientationAngle = newOrientation;
            onOrientationChanged();
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new IServer stub whose flags() returns this service's mFlags.
        return new IServer.Stub() {
            @Override
            public Flags flags() {
                return mFlags;
            }

            @Override
            public String getServerLog() {
                return "";
            }
        };
    }


    /**
     * mUiHandler is created without a looper, so it uses the thread that called startThreads,
     * which is the main thread from onCreate.
     */
    private void startThreads() {
        mThread = new HandlerThread("");
        mThread.start();
        mAsyncHandler = new Handler(mThread.getLooper());
        mUiHandler = new Handler();
    }

    /**
     * Pending callbacks are removed from both handlers before the background looper is told to
     * quit.
     */
    private void stopThreads() {
        mUiHandler.removeCallbacksAndMessages(null);
        mAsyncHandler.removeCallbacksAndMessages(null);
        mThread.getLooper().quit();
    }

    /**
     * Starts the protector only if it is not already running, and catches exceptions so one
     * failure does not stop later app changes from being handled.
     */
    protected void activateAction() {
        LogHelper.log(TAG, "startScreenshotProtector");
        try {
            if (!mScreenshotProtector.isStarted()) {
                mScreenshotProtector.start();
            }
            // Not reached when start() throws, so the next app change tries again.
            updateState(STATE_ACTIVATED);
        } catch (Exception e) {
            LogHelper.logx(e);
        }
    }

    /**
     * The protector is ended only if it is running; the manager reset and STATE_DEACTIVATED happen
     * even if end() throws.
     */
    protected void deactivateAction() {
        LogHelper.log(TAG, "stopScreenshotProtector");

        try {
            if (mScreenshotProtector.isStarted()) {
                mScreenshotProtector.end();
            }
        } catch (Exception e) {
            LogHelper.logx(e);
        }

        RunningAppsManager.i().reset();

        updateState(STATE_DEACTIVATED);
    }


    /**
     * true shows the notification through startForeground; false removes foreground status and
     * cancels the notification. onStartCommand calls it with true on every start, as
     * startForegroundService requires.
     */
    protected void toggleForeground(boolean activate) {

        if (activate) {
            startForeground(ServerNotification.NOTIFICATION_ID, buildNotification());
            mIsForegroundEnabled = true;
        } else {
            stopForeground(true);
            ServerNotification.cancelNotification(mContext);
            mIsForegroundEnabled = false;
        }

    }

    protected Context getContext() {
        return mContext;
    }

    protected Notification buildNotification() {

        // Before Lollipop the launcher icon is used; from Lollipop on, status-bar icons are drawn
        // as silhouettes, so a dedicated notification drawable is used.
        int iconId = (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) ? R.mipmap.ic_launcher : R.drawable.ic_notif_app_icon;
        return ServerNotification.buildNotification(mContext, iconId,
                ProHelper.getAppTitle(mContext), MainActivity.class, Server.class,
                NotificationCompat.PRIORITY_MIN, ContextCompat.getColor(mContext, R.color.lightTheme_accent));
    }


    /**
     * Precondition: the intent has a non-null action, which onStartCommand ensures. STOP and
     * UNLOAD both run unloadAction, but only STOP passes the receiver on. Unknown actions return
     * false.
     */
    protected boolean processAction(Intent intent, ResultReceiver receiver) {
        boolean success = true;

        String action = intent.getAction();
        LogHelper.log("processAction : " + action);
        if (action.equals(ACTION_START)) {
            startAction(receiver);
        } else if (action.equals(ACTION_STOP)) {
            unloadAction(receiver);
        } else if (action.equals(ACTION_RECOVER)) {
            recoverAction(receiver);
        } else if (action.equals(ACTION_START_GLOBAL_ACTIVATION)) {
            startGlobalActivation(receiver);
        } else if (action.equals(ACTION_STOP_GLOBAL_ACTIVATION)) {
            stopGlobalActivation(receiver);
        } else if (action.equals(ACTION_STOP_FROM_NOTIFICATION)) {
            stopFromNotificationAction();
        } else if (action.equals(ACTION_LOAD)) {
            loadAction(null);
        } else if (action.equals(ACTION_UNLOAD)) {
            unloadAction(null);
        } else {
            success = false;
        }

        return success;
    }



    /**
     * This keeps mFlags and the persisted settings consistent. Deactivation saves global activation
     * as the flag stands, and stopping clears both activation and global activation.
     */
    private synchronized void updateState(int newState) {
        mState = newState;

        // Example: init calls updateState(STATE_LOADED), which only sets mState and leaves flags
        // and settings unchanged.
        if (mState == STATE_ACTIVATED || mState == STATE_DEACTIVATED) {
            mFlags.setActivated(mState == STATE_ACTIVATED);
            mSettings.setServerActivated(mFlags.isActivated());

            //when deactivating, the saved global activation follows the flag: an excluded app
            //keeps it, stopping global activation clears it.
            if(!mFlags.isActivated())
                mSettings.setGlobalActivation(mFlags.globalActivation());
        }
        else if (mState == STATE_STARTED || mState == STATE_STOPPED) {
            // STARTED sets started to true and STOPPED sets it to false.
            mFlags.setStarted(mState == STATE_STOPPED ? false : true);
            mSettings.setServerStarted(mFlags.isStarted());

            // disable both when stopping the service
            if(!mFlags.isStarted()) {
                mSettings.setServerActivated(false);
                mSettings.setGlobalActivation(false);
            }
        }
    }


    /**
     * Holds the service weakly so a queued task does not keep a destroyed service alive; if the
     * service has been collected, run does nothing.
     */
    protected static class ProcessActionTask implements Runnable {
        WeakReference<Server> outerPtr;
        Intent intent;
        ResultReceiver receiver;

        public ProcessActionTask(Server outer, Intent intent, ResultReceiver receiver) {
            this.outerPtr = new WeakReference<>(outer);
            this.intent = intent;
            this.receiver = receiver;
        }

        @Override
        public void run() {
            Server outer = outerPtr.get();
            if (outer != null) {
                outer.processAction(intent, receiver);
            }
        }
    }

    /**
     * Forwards foreground-package changes to the service through a weak reference; the overload
     * that takes a Rect does nothing.
     */
    private static class RunningAppsListener implements RunningAppsManager.RunningAppsListener {

        WeakReference<Server> outerPtr;

        public RunningAppsListener(Server outer){
            outerPtr = new WeakReference<>(outer);
        }

        @Override
        public void onRunningAppChanged( String packageName) {
            Server outer = outerPtr.get();
            if (outer != null) {
                outer.onRunningAppChanged(packageName);
            }
        }

        @Override
        public void onRunningAppChanged(String appPackage, Rect rect) {

        }
    }
}
