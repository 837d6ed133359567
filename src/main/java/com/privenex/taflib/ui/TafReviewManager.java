/*
 * Decides when the Google Play in-app review flow may be shown, then launches it. preload fetches
 * a ReviewInfo asynchronously, and requestReview returns false until that fetch has succeeded. The
 * prompt count and the last prompt time are kept in private preferences named "rateDialog". A
 * successful flow raises the count and stamps the time, and both values gate later prompts.
 */
package com.privenex.taflib.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

import androidx.annotation.NonNull;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.privenex.taflib.Gtaf;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.PackageHelper;

public class TafReviewManager {
	
	public static String TAG = TafReviewManager.class.getSimpleName();
	
	Context mContext;
	String mTitle = "";
	SharedPreferences mPrefs;
	ReviewInfo mReviewInfo = null;
	/**
	 * Days after install that must pass before the first prompt.
	 */
	int mDaysUntilPrompt=1;
	/**
	 * Set while a launched flow is pending, so overlapping calls do not launch it again.
	 */
	boolean mBusy;


	public TafReviewManager(Context context){
		mContext = context.getApplicationContext();
		mTitle = PackageHelper.getAppLabel(context);
		mPrefs = context.getSharedPreferences("rateDialog", Context.MODE_PRIVATE);
		mBusy = false;
	}

	public void preload(){
	    // Skips the request when no prompt would be allowed anyway.
	    if( !canRequestReview())
	        return;

		ReviewManager manager = ReviewManagerFactory.create(mContext);
		Task<ReviewInfo> request = manager.requestReviewFlow();
		request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
			@Override
			public void onComplete(@NonNull Task<ReviewInfo> task) {
				if (task.isSuccessful()) {
					// A failed request leaves mReviewInfo as it was.
					mReviewInfo = task.getResult();
				}
			}
		});
	}


	public boolean canRequestReview(){
		// At most five successful prompts in total.
		if( getPromptCount() >= 5){ // already prompted for 5 times
			return false;
		}

		// Before any prompt, the last time defaults to the install time, so the first check
		// measures days since install.
		long elapsedMillis = System.currentTimeMillis() -getLastPromptTime();
		// Integer division rounds down, so 47 hours counts as 1 day.
		long daysSinceLastPrompt = elapsedMillis / DateUtils.DAY_IN_MILLIS;

		// Never prompted
		if( (getPromptCount() == 0) ){
			if( daysSinceLastPrompt < mDaysUntilPrompt)  // WAIT 1 DAYS FR FIRST PROMPT
				return false;
		}

		// already prompted at least once
		if( (getPromptCount() > 0) ){
			// Prompted on day 0: on day 29 this returns false, and on day 30 it returns true.
			if( daysSinceLastPrompt < 30)  // WAIT 30 DAYS FR NEXT PROMPTS
				return false;
		}

		return true;
	}

	
	public boolean requestReview(Activity activity, final Runnable callback) {
		LogHelper.log(TAG, "requestReview");
		// A flow already in progress is reported as handled.
		if(mBusy)
			return true;

		if( !canRequestReview())
		    return false;

		if( mReviewInfo == null )
			return false;

		ReviewManager manager = ReviewManagerFactory.create(mContext);

		Task<Void> flow = manager.launchReviewFlow(activity, mReviewInfo);
		mBusy = true;
		flow.addOnCompleteListener(new OnCompleteListener<Void>() {
			@Override
			public void onComplete(@NonNull Task<Void> task) {
				mBusy = false;
				LogHelper.log(TAG, "requestReview onComplete " + task.isSuccessful());
				// Only a successful flow counts as a prompt, but the callback runs either way.
				if( task.isSuccessful())
					logPrompt();

				callback.run();
			}
		});

		return true;
	}

	void logPrompt(){
		setLastPromptTime(System.currentTimeMillis());
		setPromptCount(getPromptCount()+1);
	}

	private long getLastPromptTime() {
		long defTime = PackageHelper.getAppFirstInstallTime(Gtaf.getContext(),Gtaf.getContext().getPackageName());
		return mPrefs.getLong("prefPromptTime", defTime );
	}
	private void setLastPromptTime(long time) {
		// commit writes synchronously, so the next canRequestReview sees the new value.
		mPrefs.edit().putLong("prefPromptTime", time).commit();
	}
	
	
	private long getPromptCount() {
		return mPrefs.getLong("prefPromptCount", 0);
	}
	private void setPromptCount(long count) {
		mPrefs.edit().putLong("prefPromptCount", count).commit();
	}
	
}
