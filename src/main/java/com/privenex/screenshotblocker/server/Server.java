/*
 * Runs as a foreground service that turns screenshot protection on and off as the foreground app
 * changes. Commands arrive as intents in onStartCommand, are queued as ProcessActionTask on a
 * private background thread, and processAction hands each one to a synchronized action method that
 * can reply through a ResultReceiver. Starting registers a listener with RunningAppsManager and
 * starts RunningAppsWatcher. Each app switch then reaches onRunningAppChanged, which starts or
 * ends the ScreenshotProtector, either for enabled target apps or, in global mode, for every app
 * except enabled exceptions. updateState mirrors each state into the shared ServerFlags, and the
 * flags saved at creation let a system restart pick up the previous run.
 */
package com.privenex.screenshotblocker.server;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.ResultReceiver;

import com.privenex.screenshotblocker.App;
import com.privenex.screenshotblocker.MainActivity;
import com.privenex.screenshotblocker.R;
import com.privenex.screenshotblocker.db.AppEntity;
import com.privenex.screenshotblocker.db.ExceptionAppDB;
import com.privenex.screenshotblocker.db.TargetAppDB;
import com.privenex.screenshotblocker.logic.ScreenshotProtector;
import com.privenex.screenshotblocker.prefs.SettingsHelper;
import com.privenex.taflib.helpers.DisplayHelper;
import com.privenex.taflib.helpers.LangHelper;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.MsgHelper;
import com.privenex.taflib.helpers.PackageHelper;
import com.privenex.taflib.helpers.ResHelper;
import com.privenex.taflib.managers.RunningAppsManager;
import com.privenex.taflib.managers.RunningAppsWatcher;
import com.privenex.taflib.types.BreakException;

import java.lang.ref.WeakReference;

public class Server extends Service {

    public static String TAG = "Server";

    /**
     * Set true in init and false in onDestroy; volatile because it is read from other threads.
     */
    public static volatile boolean isServiceRunning =false;

    /**
     * processAction matches the intent action against these strings; an action it has no branch
     * for makes it return false.
     */
    public static String ACTION_START = "screenshield.action.start";
    public static String ACTION_STOP = "screenshield.action.stop";
    public static String ACTION_LOAD = "screenshield.action.load";
    public static String ACTION_UNLOAD = "screenshield.action.unload";
    public static String ACTION_RECOVER = "screenshield.action.recover";
    public static String ACTION_ACTIVATE = "screenshield.action.activate";
    public static String ACTION_DEACTIVATE = "screenshield.action.deactivate";
    public static String ACTION_SETTINGS = "screenshield.action.settings";
    public static String ACTION_RESTART_ACTIVATION ="screenshield.action.restartActivation";

    public static String ACTION_SET_LISTENER = "screenshield.action.setListener";
    public static String ACTION_START_GLOBAL_ACTIVATION = "screenshield.action.startGlobalActivation";
    public static String ACTION_STOP_GLOBAL_ACTIVATION = "screenshield.action.stopGlobalActivation";
    public static String ACTION_STOP_FROM_NOTIFICATION = "screenshield.action.stopFromNotification";

    public static String DATA_STATE = "dataState";
    public static String DATA_RESULT = "dataResult";
    public static String DATA_RECEIVER = "dataReceiver";


    /**
     * Result codes passed by sendResult to ResultReceiver.send; each action method replies with
     * its own code, so a start reply arrives with code 1.
     */
    public static int ACTION_CODE_START = 1;
    public static int ACTION_CODE_STOP = 2;
    public static int ACTION_CODE_STATE_CHANGED = 0;
    public static int ACTION_CODE_SET_LISTENER = 9;
    public static int ACTION_CODE_ACTIVATE = 3;
    public static int ACTION_CODE_DEACTIVATE = 4;
    public static int ACTION_CODE_START_FOREGROUND = 5;
    public static int ACTION_CODE_STOP_FOREGROUND = 6;
    public static int ACTION_CODE_FORCE_ACTIVATE = 7;
    public static int ACTION_CODE_RESTART_ACTIVATION = 8;
    public static int ACTION_CODE_START_GLOBAL_ACTIVATION = 10;
    public static int ACTION_CODE_STOP_GLOBAL_ACTIVATION = 11;
    public static int ACTION_CODE_RECOVER = 12;

    /**
     * Values written to mState by updateState; only the started, stopped, activated, deactivated,
     * paused and resumed values also change ServerFlags.
     */
    public static int STATE_IDLE = 0;
    public static int STATE_ERROR = -1;
    public static int STATE_LOADED = 1;
    public static int STATE_STARTED = 2;
    public static int STATE_STOPPED = 3;
    public static int STATE_ACTIVATED = 4;
    public static int STATE_DEACTIVATED = 5;
    public static int STATE_PAUSED = 6;
    public static int STATE_RESUMED = 7;

    /**
     * KEY_RESULT holds the boolean in each reply bundle; KEY_RECEIVER is the intent extra from
     * which onStartCommand reads the ResultReceiver.
     */
    public static String KEY_ERROR = "keyError";
    public static String KEY_FROM_NOTIFICATION = "argFromNotification";
    public static String KEY_STATE = "dataState";
    public static String KEY_RESULT = "dataResult";
    public static String KEY_RECEIVER = "dataReceiver";

    public static String EXTRA_ARGS = "extraArgs";

    protected int mState;

    protected Context mContext;
    /**
     * Angle last seen, so onOrientationChanged runs only when a configuration change is a real
     * rotation.
     */
    protected int mCurrentOrientationAngle;

    /**
     * Background thread whose looper runs mAsyncHandler; queued commands run there one at a time,
     * in posting order.
     */
    protected volatile HandlerThread mThread;
    protected volatile Handler mUiHandler;
    protected volatile Handler mAsyncHandler;
    /**
     * Created in init and handed to RunningAppsWatcher in startAction; it reports foreground app
     * switches to mRunningAppsListener.
     */
    RunningAppsManager mRunningAppsManager;
    ScreenshotProtector mScreenshotProtector;
    RunningAppsListener mRunningAppsListener;
    boolean mIsForegroundEnabled;

    private ServerFlags mFlags;

    private SettingsHelper mSettings;

    /**
     * startAction replaces this with a notification built from the localized context, and
     * onStartCommand reuses whichever is current.
     */
    Notification mNotification;

    @Override
    public void onCreate() {
        super.onCreate();
        LogHelper.log(TAG, "onCreate");
        mContext = getApplicationContext();

        // The service goes to the foreground in onCreate, before any command is processed.
        mNotification = ServerNotification.buildNotification(mContext);
        startForeground(ServerNotification.NOTIFICATION_ID, mNotification);

        // init must run first: it creates the handler that onStartCommand posts to and resets the
        // flags.
        init();
        mCurrentOrientationAngle = DisplayHelper.getScreenOrientationAngle(mContext);
        mScreenshotProtector = new ScreenshotProtector(getContext());
    }

    private void init() {
        isServiceRunning = true;
       loadDefaults();

        mFlags = ServerFlags.i();
        // reset copies the previous run's started and global flags into savedFlags before clearing
        // them; recoverAction reads that copy.
        mFlags.reset();

        mSettings = SettingsHelper.i();
        startThreads();

        // The manager takes the background handler, so it must be created after startThreads.
        mRunningAppsManager = new RunningAppsManager(mAsyncHandler);
        updateState(STATE_LOADED);
    }

    void loadDefaults(){
        mIsForegroundEnabled = false;

    }

    @Override
    public void onDestroy() {
        LogHelper.log(TAG, "onDestroy");
        super.onDestroy();
        // stopThreads drops any commands still queued before the background looper quits.
        stopThreads();
        isServiceRunning = false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        // Repeated for every command, using the current notification.
        startForeground(ServerNotification.NOTIFICATION_ID, mNotification);

       final ResultReceiver resultReceiver;
       final Intent cmdIntent;
       final String action;

        // in the case of a restart by the operating system
        if (intent == null) {
            LogHelper.log(TAG, "onStartCommand   intent is null");
            // recover attempt
            action = Server.ACTION_RECOVER;
            // No caller waits for a reply on a restart, so no receiver is set.
            resultReceiver = null;
            cmdIntent = new Intent(action);
        } else {
            LogHelper.log(TAG, "onStartCommand   action : " + intent.getAction());
            action = intent.getAction();
            // Without a ResultReceiver under KEY_RECEIVER, no reply is sent.
            resultReceiver = intent.getParcelableExtra(KEY_RECEIVER);
            cmdIntent = intent;
        }

        if (action != null) {
            try {
                if (action == null) {
                    throw new Exception("Action is null");
                }

                // The task holds this service only weakly and runs later on the background thread.
                mAsyncHandler.post(new ProcessActionTask(this, cmdIntent, resultReceiver));
            } catch (Exception e) {
                LogHelper.logx(e);
            }
        }

        // START_STICKY lets the system recreate the service after it is killed, which comes back
        // here with a null intent and so takes the recover path.
        return START_STICKY;
    }

    /**
     * resultReceiver must not be null; every caller checks it first.
     */
    protected void sendResult(ResultReceiver resultReceiver, int code, boolean result) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_RESULT, result);
        resultReceiver.send(code, bundle);
    }
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Restores the run that was active before the service was recreated. Example: if savedFlags
     * holds started=true and globalActivation=true, this calls startAction and then
     * startGlobalActivation; if started was false, unloadAction stops the service. A
     * BreakException still counts as success.
     */
    public synchronized  boolean recoverAction(ResultReceiver resultReceiver){
        boolean result = false;
        try{

            // After init's reset, started() is false unless a start command has already run in
            // this instance.
            if (!mFlags.started()){
                if (mFlags.savedFlags().started) {
                    startAction(null);
                    if (mFlags.savedFlags().globalActivation) {
                        startGlobalActivation(null);
                    }

                } else {
                    unloadAction(null);
                }
            }
            result = true;
        } catch (BreakException ex){
            LogHelper.logx(ex);
            result = true;
        }catch (Exception e) {
            LogHelper.logx(e);
            result = false;
        }
        finally {
            if (resultReceiver != null){
                sendResult(resultReceiver, ACTION_CODE_RECOVER, result);
            }
        }
        return result;
    }

    public synchronized void loadAction(){

    }

    /**
     * Begins watching the foreground app, so each switch afterwards reaches onRunningAppChanged.
     * The result is true only if every step ran; on failure a toast is shown, started stays false
     * and the receiver gets false.
     */
    public synchronized boolean startAction(ResultReceiver resultReceiver) {
        LogHelper.log(TAG, "startAction");
        boolean result = false;
        try{

            // one listener for the service's life: a repeated start adds no second one
            if (mRunningAppsListener == null)
                mRunningAppsListener = new RunningAppsListener(this);
            mRunningAppsManager.addListener(mRunningAppsListener);
            mRunningAppsManager.start();
            mRunningAppsManager.reset();

            RunningAppsWatcher.i().setup(mRunningAppsManager);
            RunningAppsWatcher.i().setWatcherRefreshDelay(500);
            RunningAppsWatcher.i().start();


           // From here on, toasts, notification updates and the package checks in
           // onRunningAppChanged use the localized context.
           mContext = App.getLocalizedContext();

            mNotification = ServerNotification.buildNotification(mContext);
            ServerNotification.updateNotification(mContext,ServerNotification.NOTIFICATION_ID,mNotification);

            result = true;
            // Sets the started flag, which every other derived flag in ServerFlags depends on.
            updateState(STATE_STARTED);

        } catch (Exception e) {
            LogHelper.logx(e);
            MsgHelper.toastSlow(mContext, ResHelper.getResString(mContext, R.string.msg_error_activationFailed));
        }
        finally {
            if (resultReceiver != null){
                sendResult(resultReceiver, ACTION_CODE_START, result);
            }
        }

        return result;
    }


    /**
     * Undoes startAction and ends the protector. The finally block runs even when a step fails: it
     * replies, cancels all notifications, waits 500 ms and calls stopSelf, so every call ends the
     * service.
     */
    public synchronized void unloadAction(ResultReceiver resultReceiver) {
        boolean result = false;
        try {

            mRunningAppsManager.removeListener(mRunningAppsListener);
            if(RunningAppsWatcher.i().isRunning()) {
                RunningAppsWatcher.i().stop();
                RunningAppsWatcher.i().release();
            }

            mRunningAppsManager.stop();

            deactivateAction();

            result = true;
            updateState(STATE_STOPPED);

        } catch (Exception e) {
            LogHelper.logx(e);
        } finally {
            if (resultReceiver != null) {
                sendResult(resultReceiver, ACTION_CODE_STOP, result);
            }

            ServerNotification.cancelAll(mContext);
            LangHelper.sleep(500);

            stopSelf();
        }
    }

    /**
     * Turns on protection for all apps except enabled exceptions, starting the watch first if
     * needed; if that start fails, the global flag is cleared. activateAction catches its own
     * errors, so a protector failure still yields true.
     */
    public synchronized  boolean startGlobalActivation(ResultReceiver resultReceiver) {
        boolean result = false;
        try{
            LogHelper.log(TAG, "startGlobalActivation");

            if (!mFlags.started()){
               result = startAction(null);
            } else {
               result = true;
            }


            if(result) {
                // Must come before setGlobalActivation(true), because globalActivation() reads
                // false unless activated is already set.
                activateAction();
            }

            if (!result){
                mFlags.setGlobalActivation(false);
            }else {
                LogHelper.log(TAG, " mFlags.globalActivation"+mFlags.globalActivation());
                LogHelper.log(TAG, " mFlags.setGlobalActivation(true)");
                mFlags.setGlobalActivation(true);
            }
        } catch (Exception e) {
            LogHelper.logx(e);
        }
        finally {
            if (resultReceiver != null){
                sendResult(resultReceiver, ACTION_CODE_START_GLOBAL_ACTIVATION, result);
            }
        }

        return result;
    }

    /**
     * Ends protection but keeps watching, so afterwards only enabled target apps activate it
     * again; the reply is true even when an exception was logged.
     */
    public synchronized boolean stopGlobalActivation(ResultReceiver resultReceiver) {
        boolean result = true;
        try{

            mFlags.setGlobalActivation(false);
            deactivateAction();

        } catch (Exception e) {
            LogHelper.logx(e);
        }
        finally {


            if (resultReceiver != null){
                sendResult(resultReceiver, ACTION_CODE_STOP_GLOBAL_ACTIVATION, result);
            }
        }

        return result;
    }

    /**
     * With a password set, the service does not stop here: MainActivity opens with
     * ACTION_STOP_FROM_NOTIFICATION, and the broadcast closes system dialogs so the activity can
     * be seen. Without a password the service unloads directly.
     */
    public synchronized void stopFromNotificationAction(){
        try {
            if (!mSettings.getPassword(). isEmpty()){

                Intent passIntent = new Intent(this, MainActivity.class);
                passIntent.setAction(ACTION_STOP_FROM_NOTIFICATION);
                passIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                passIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(passIntent);
                sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            }else {
                unloadAction(null);
            }
        }catch (Exception e){
            LogHelper.logx(e);
        }

    }
    /**
     * Example in global mode: a switch to an enabled exception while resumed calls pauseAction,
     * and a later switch to any other app finds resumed() false and calls resumeAction. Outside
     * global mode, an enabled target activates protection and any other app deactivates it if it
     * is active.
     */
    protected void onRunningAppChanged(String packageName) {
        try {
            LogHelper.log(TAG, "onRunningAppChanged "+packageName);
            // Switches to System UI, and to packages that are neither launchable nor launchers,
            // leave protection as it was.
            if (PackageHelper.PACKAGE_ANDROID_SYSTEM_UI.equals(packageName)
                    || (!PackageHelper.isLaunchable(mContext, packageName) && ! PackageHelper.isLauncher(mContext, packageName))) {
                LogHelper.log(TAG, "Ignore app " + packageName);
                return;
            }

            LogHelper.log(TAG, "mFlags.globalActivation() "+mFlags.globalActivation());
            // globalActivation() also needs started and activated, so this branch runs only while
            // protection is activated.
            if (mFlags.globalActivation()) {
                AppEntity exception = ExceptionAppDB.getOneByPackage(packageName);
                if (exception != null && exception.getEnabled()) {
                    // The check keeps an already paused protector from being ended again.
                    if (mFlags.resumed()) {
                        pauseAction();
                    }
                }else if (!mFlags.resumed()){
                    resumeAction();
                }

            } else {
                AppEntity targetApp = TargetAppDB.getOneByPackage(packageName);
                if (targetApp != null && targetApp.getEnabled()) {
                    // Runs on every switch to a target app; activateAction skips start() when the
                    // protector is already running.
                    activateAction();
                } else {
                    if (mFlags.activated()) {
                        deactivateAction();
                    }
                }



            }
        } catch (Exception e) {
            LogHelper.logx(e);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfiguration){
        super.onConfigurationChanged(newConfiguration);
        int orientation = DisplayHelper.getScreenOrientationAngle(mContext);
        System.out.println(TAG + " : onConfigurationChanged");

        if(orientation != mCurrentOrientationAngle) {
            mCurrentOrientationAngle = orientation;
            onOrientationChanged();
        }
    }

    public void onOrientationChanged() {
    }

    /**
     * Handler() binds to the looper of the calling thread; onCreate runs on the main thread, so
     * mUiHandler posts there.
     */
    private void startThreads(){
        mThread = new HandlerThread("");
        mThread.start();
        mAsyncHandler = new Handler(mThread.getLooper());
        mUiHandler = new Handler();
    }

    private void stopThreads(){
        mUiHandler.removeCallbacksAndMessages(null);
        mAsyncHandler.removeCallbacksAndMessages(null);
        // The queues were emptied just before, so quitSafely ends the looper without running any
        // more commands.
        mThread.quitSafely();
    }

    protected void activateAction() {
        LogHelper.log(TAG, "activateAction");
        try{
            if (!mScreenshotProtector.isStarted()) {
                mScreenshotProtector.start();
            }
            // not when start() threw, so the next app change tries again
            updateState(STATE_ACTIVATED);
        }catch (Exception e){
            LogHelper.logx(e);
        }
    }

    /**
     * The deactivated state is recorded even when end() throws, so the flags read inactive and a
     * later switch can activate again.
     */
    protected void deactivateAction() {
        LogHelper.log(TAG, "deactivateAction");
        try{
            if (mScreenshotProtector.isStarted()) {
                mScreenshotProtector.end();
            }
        }catch (Exception e){
            LogHelper.logx(e);
        }
        updateState(STATE_DEACTIVATED);
    }

    /**
     * Ends the protector without checking isStarted. Activated stays set, so globalActivation()
     * still reads true and the next app that is not an exception resumes protection.
     */
    protected void pauseAction() {
        LogHelper.log(TAG, "pauseAction");
        try {
            mScreenshotProtector.end();
        }catch (Exception e){
            LogHelper.logx(e);
        }
        updateState(STATE_PAUSED);
    }

    /**
     * The paused flag is cleared only if start() succeeds, so a failed resume is tried again on
     * the next switch.
     */
    protected void resumeAction() {
        LogHelper.log(TAG, "resumeAction");
        try {
            mScreenshotProtector.start();
            updateState(STATE_RESUMED);
        }catch (Exception e){
            LogHelper.logx(e);
        }
    }

    protected Context getContext() {

        return mContext;
    }

    /**
     * The return value tells only whether the action was recognised, not whether it worked.
     * ACTION_UNLOAD unloads without replying, even if a receiver was sent.
     */
    protected boolean processAction(Intent intent, ResultReceiver resultReceiver) {
        boolean result = true;
        String action = intent.getAction();
        LogHelper.log("processAction : "+ action);
        if (action.equals(ACTION_START)) {
            startAction(resultReceiver);

        } else if (action.equals(ACTION_STOP)) {
            unloadAction(resultReceiver);

        } else if (action.equals(ACTION_RECOVER)) {
            recoverAction(resultReceiver);

        }  else if (action.equals(ACTION_START_GLOBAL_ACTIVATION)) {
            startGlobalActivation(resultReceiver);

        } else if (action.equals(ACTION_STOP_GLOBAL_ACTIVATION)) {
            stopGlobalActivation(resultReceiver);

        }else if (action.equals(ACTION_STOP_FROM_NOTIFICATION)) {
            stopFromNotificationAction();
        }else if (action.equals(ACTION_LOAD)){
            loadAction();

        }else if (action.equals(ACTION_UNLOAD)){
            unloadAction(null);

        }else {
            result = false;
        }
        return result;
    }




    /**
     * A task that runs after the service object has been collected does nothing.
     */
    protected static class ProcessActionTask implements Runnable {
        Intent intent;
        ResultReceiver receiver;

        WeakReference<Server> outerPtr;

        public ProcessActionTask(Server outer, Intent intent, ResultReceiver resultReceiver) {
            super();
            outerPtr = new WeakReference<>(outer);
            this.intent = intent;
            this.receiver = resultReceiver;
        }

        @Override
        public void run() {
            Server outer = outerPtr.get();
            if (outer == null) {
                return;
            }
            outer.processAction(intent, receiver);
        }
    }

    private static class RunningAppsListener implements RunningAppsManager.RunningAppsListener {
        WeakReference<Server> outerPtr;

        public RunningAppsListener(Server outer) {
            super();
            outerPtr = new WeakReference<>(outer);

        }

        @Override
        public void onRunningAppChanged(String packageName) {
            LogHelper.log(TAG, "onRunningAppChanged  "+packageName);
            Server outer = outerPtr.get();
            if (outer == null) {
                return;
            }
            outer.onRunningAppChanged(packageName);
        }
    }

    /**
     * Resumed and paused set the paused flag, activated and deactivated set the activated flag,
     * and started and stopped set the started flag; any other state only changes mState.
     */
    private synchronized void updateState(int state){
       mState = state;

       if (mState == STATE_RESUMED){
           mFlags.setPaused(false);
       }
       else if (mState == STATE_PAUSED){
           mFlags.setPaused(true);
       }
       else if (mState == STATE_ACTIVATED || mState == STATE_DEACTIVATED){
           mFlags.setActivated(mState == STATE_ACTIVATED);
       }
       else  if (mState == STATE_STARTED || mState == STATE_STOPPED){
           mFlags.setStarted(mState == STATE_STARTED);
       }

    }


}
