/*
 * Places a full-screen, see-through view over other apps in an overlay window marked FLAG_SECURE.
 * start and end keep a started flag and post show or hide to the UI thread, where the view is
 * added to or removed from the WindowManager. A separate visible flag keeps those two calls from
 * repeating. If adding the window throws a SecurityException or, without the overlay permission,
 * a BadTokenException, the Server service is stopped.
 */
package com.privenex.screenshield.logic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privenex.screenshield.server.Server;
import com.privenex.taflib.helpers.AppHelper;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.ViewHelper;

public class ScreenshotProtector  extends RelativeLayout {
    public static String TAG = ScreenshotProtector.class.getSimpleName();


    public static int MODE_DISPLAY = 0;
    public static int MODE_EDIT = 1;

    private Handler mUiHandler;

    /**
     * mIsVisible tracks whether the view is currently added to the window manager; mIsStarted
     * changes as soon as start or end runs, before the posted show or hide has happened.
     */
    private boolean mIsVisible = false;
    private boolean mIsStarted = false;

    protected Context mContext;

    private WindowManager mWinManager;
    private WindowManager.LayoutParams mOverlayLayoutParams;

    public ScreenshotProtector(Context context) {
        super(context);

        mContext = context;
        mUiHandler = new Handler(Looper.getMainLooper());

       initWinManager();
       initView();

    }

    /**
     * The window type depends on the API level: 26 and up need TYPE_APPLICATION_OVERLAY for app
     * overlays, and older levels use TYPE_PHONE.
     */
    void initWinManager() {
        // Full-screen secure overlay that lets touches pass through
        mOverlayLayoutParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mOverlayLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }else{
            mOverlayLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        mOverlayLayoutParams.format = PixelFormat.RGBA_8888;
        mOverlayLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mOverlayLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

        // FLAG_SECURE marks the window's content as secure. The two NOT flags leave keys and
        // touches to the windows below, and LAYOUT_IN_SCREEN lets the window span the whole
        // screen.
        int winFlags = WindowManager.LayoutParams.FLAG_SECURE
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                ;
        mOverlayLayoutParams.flags = winFlags;
        mWinManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

        mOverlayLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        mOverlayLayoutParams.x = 0;
        mOverlayLayoutParams.y = 0;

        mWinManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

    }
 /**
  * The focus and click settings apply to the view itself; the window flags set in initWinManager
  * decide what input actually reaches it.
  */
 void initView(){
     setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));

     setFocusable(true);
     setFocusableInTouchMode(true);
     setClickable(true);

     setBackgroundColor(Color.parseColor("#01ffffff"));

     setBackgroundColor(Color.parseColor("#05ff0000"));

 }

    /**
     * Guarded by mIsStarted, so repeated calls post only one show; the flag flips at once, while
     * the view is added later on the UI thread.
     */
    public synchronized void start(){
        if (!mIsStarted) {
            showOnUI();
            mIsStarted = true;
        }
    }

    public synchronized void end(){
        if (mIsStarted) {
            hideOnUI();
            mIsStarted = false;
        }
    }

    public synchronized boolean isStarted(){
        return mIsStarted;
    }

    private void onViewLoaded(){
        LogHelper.log(TAG,"onViewLoaded");
    }

    private void onViewUnloaded(){
        LogHelper.log(TAG,"onViewUnloaded");
    }

    /**
     * Can be called from any thread; show then runs on the UI thread.
     */
    public  void showOnUI() {
        AppHelper.postOnUi(mContext, new Runnable() {
            @Override
            public void run() {
                show();
            }
        });
    }
     /**
      * Registers a layout listener that removes itself after the first layout and reports it, then
      * rebuilds the layout params and adds the view to the window manager.
      */
     public synchronized void show() {

        if (!mIsVisible){
            final ScreenshotProtector view = this;
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    ViewHelper.removeOnGlobalLayoutListener(view, this);
                    onViewLoaded();
                }
            });


            mOverlayLayoutParams.x = 0;
            mOverlayLayoutParams.y = 0;

            initWinManager();
            try {
                mWinManager.addView(this, mOverlayLayoutParams);
                mIsVisible = true;
            } catch (SecurityException | WindowManager.BadTokenException ex) {
                LogHelper.logx(ex);
                // the overlay could not be added: stop the service
                Intent i = new Intent(getContext(), Server.class);
                getContext().stopService(i);
            }
        }
    }

    public  void hideOnUI() {
        AppHelper.postOnUi(mContext, new Runnable() {
            @Override
            public void run() {
                hide();
            }
        });
    }
     /**
      * Removes the view only while mIsVisible is set; any exception from removeView is logged and
      * the flag stays as it was.
      */
     public synchronized void hide(){
        try {
            if (mIsVisible) {
                mWinManager.removeView(this);
                mIsVisible = false;
            }
        } catch (Exception ex) {
            LogHelper.logx(ex);
        }
    }


    /**
     * Runs when removeView detaches the view; it only logs.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        onViewUnloaded();
    }

}
