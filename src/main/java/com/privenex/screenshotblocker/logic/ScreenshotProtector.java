/*
 * A full-screen view added to the window manager as an overlay window flagged secure. The window
 * neither takes focus nor receives touches, so input reaches whatever lies below it. start and end
 * keep the mIsStarted state and hand show or hide to AppHelper.postOnUi. show and hide track
 * mIsVisible so the view is added or removed at most once. If adding the overlay fails with a
 * security or bad-token error, the Server service is stopped. A layout listener and
 * onDetachedFromWindow only log when the view is laid out or removed.
 */
package com.privenex.screenshotblocker.logic;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privenex.screenshotblocker.server.Server;
import com.privenex.taflib.helpers.AppHelper;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.ViewHelper;

public class ScreenshotProtector extends RelativeLayout {

	public static String TAG = ScreenshotProtector.class.getSimpleName();



	public static int MODE_DISPLAY = 0;
	public static int MODE_EDIT = 1;
	private boolean mIsVisible = false;
	private boolean mIsStarted = false;

	private WindowManager.LayoutParams mOverlayLayoutParams;
	protected Context mContext;
	private WindowManager mWinManager;
	private Handler mUiHandler;


	public ScreenshotProtector(Context context) {
		super(context);
		mContext = context;

		mUiHandler = new Handler(Looper.getMainLooper());

		initWinManager();

		initView();
	}


	void initWinManager() {
		// Each call creates a fresh params object, so any earlier field changes are reset. show
		// calls this again before every addView.
		mOverlayLayoutParams = new WindowManager.LayoutParams();
		
		// Overlay window type depends on the API level.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			mOverlayLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		} else {
			// TYPE_PHONE is used below Android O, where TYPE_APPLICATION_OVERLAY is not available.
			mOverlayLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;

		}

		mOverlayLayoutParams.format = PixelFormat.RGBA_8888;
		// MATCH_PARENT in both directions makes the overlay cover the whole screen.
		mOverlayLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		mOverlayLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
		mOverlayLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				// let touches pass through to the content under this window
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				// blocks screenshots while this window is shown
				| WindowManager.LayoutParams.FLAG_SECURE;

		
		mWinManager = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
		
		// draw start at absolute top left point of the screen.
		mOverlayLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		mOverlayLayoutParams.x = 0;
		mOverlayLayoutParams.y = 0;
	}
	
	void initView() {
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		setFocusable(true);
		setFocusableInTouchMode(true);
		setClickable(true);
	}


	
	/**
	 * Start the protection process
	 * means its view is shown.
	 *
	 */
	public synchronized void start() {
		// The flag makes repeated start calls post only one show. It is set right after posting,
		// before show runs, so isStarted can be true while show is pending or after it failed.
		if(!isStarted()){
			showOnUI();
			mIsStarted = true;
		}
	}
	
	/**
	 * End the protection process
	 * means its view is hidden.
	 */
	public synchronized void end(){
		// After a failed show, end still posts hide, which does nothing because mIsVisible stayed
		// false.
		if(isStarted()){
			hideOnUI();
			mIsStarted = false;
		}
	}
	
	public synchronized boolean isStarted(){
		return mIsStarted;
	}
	
	
	/**
	 * When the view has been laid out after being added to the window.
	 */
	private void onViewLoaded() {
		LogHelper.log(TAG,"onViewLoaded");
	}

	/**
	 * When the view is removed from window.
	 */
	private void onViewUnloaded() {
		LogHelper.log(TAG,"onViewUnloaded");
	}
	
	
	
	public void showOnUI(){
		// Defers show to a Runnable through AppHelper.postOnUi instead of running it on the
		// caller's thread.
		AppHelper.postOnUi(mContext, new Runnable(){
			public void run() {
				show();
			}
		});
	
	}
	
	
	
	/**
	 * Show this view.
	 */
	public synchronized void show() {
		// The view is already in the window manager, and adding the same view twice would throw,
		// so return early.
		if (mIsVisible) {
			return;
		}

		final View view = this;
		ViewTreeObserver observer = getViewTreeObserver();
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				
				// The listener removes itself on its first call, so onViewLoaded logs once per
				// show, not on every later layout pass.
				ViewHelper.removeOnGlobalLayoutListener(view,this);
					onViewLoaded();
			}
		});
		
		mOverlayLayoutParams.x = 0;
		mOverlayLayoutParams.y = 0;
	
		// Rebuilds the params and fetches WindowManager again before each add.
		initWinManager();
		try {
			mWinManager.addView(this, mOverlayLayoutParams);
			// Set only after addView succeeds, so hide never tries to remove a view that was not
			// added.
			mIsVisible = true;
		} catch (SecurityException | WindowManager.BadTokenException ex){
			// BadTokenException: no overlay permission
			LogHelper.logx(ex);

			// When the overlay cannot be added, the Server service is stopped and mIsVisible stays
			// false.
			Intent intent = new Intent(getContext(), Server.class);
			getContext().stopService(intent);
		}
	}



	public void hideOnUI(){
		AppHelper.postOnUi(mContext, new Runnable(){
			public void run() {
				hide();
			}
		});
	}
	/**
	 * Hide this view.
	 */
	public synchronized void hide() {
        try {
            if (mIsVisible) {
                // If removeView throws, the error is logged and mIsVisible stays true.
                mWinManager.removeView(this);
                mIsVisible = false;
            }
        } catch (Exception e){
            LogHelper.logx(e);
        }
	}


	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Runs when the window manager detaches the view, whether hide removed it or something
		// else did.
		onViewUnloaded();
	}


	
}
