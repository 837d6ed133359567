/*
 * Forms the base for one ad source. It holds the source's key, priority, fetched ads, allowed
 * categories and weakly held listeners, and it leaves loading, rendering and click or impression
 * handling to subclass overrides. setup() must come first, because it creates the main-thread
 * handler and a background HandlerThread. notifyAdsLoaded() then uses that thread to call every
 * listener. release() clears the listeners and stops the thread, and after that notifyAdsLoaded
 * returns at once.
 */
package com.privenex.tafad.providers;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.privenex.tafad.TafadUtil;
import com.privenex.tafad.ads.AdResource;
import com.privenex.tafad.ads.meta.AdMeta;
import com.privenex.taflib.Gtaf;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.types.WeakArrayList;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AdProvider {

    public static String TAG = AdProvider.class.getSimpleName();
    public static String PARAM_APP_ID = "appId";

    protected AdMeta mAdMeta;
    protected int mPriority;

    protected Context mContext;
    /**
     * The activity is held weakly, while mContext holds the application context, which can outlive
     * the activity.
     */
    protected WeakReference<AppCompatActivity> mActivityPtr;
    protected String mKey;

    protected boolean mIsSetup;
    protected boolean mTestEnabled;
    protected boolean mAdsLoaded;

    protected List<AdResource> mAdList;

    protected WeakArrayList<AdProviderListener> mListeners;

    /**
     * Defaults to 10 ads until setRequestedAdsCount changes it.
     */
    protected int mRequestedAdsCount = 10;
    /**
     * Cleared in notifyAdsLoaded and in release.
     */
    protected boolean mIsLoading = false;

    protected Handler mBackgroundHandler;
    protected HandlerThread mBackgroundThread;
    protected Handler mUiHandler;
    protected List<String> mAllowedCategories;


    public interface AdProviderListener {
        public void onAdsLoaded(AdProvider provider);
    }

    public AdProvider(AppCompatActivity activity, String key, Map<String, String> params) {
        mActivityPtr = new WeakReference<>(activity);
        mContext = activity.getApplicationContext();

        mKey = key;
        init();
    }

    /**
     * Runs from the constructor, so createAdMeta overrides are called before any subclass field
     * initialisers have run.
     */
    private void init() {
        mListeners = new WeakArrayList<>();
        mAdList = new ArrayList<>();
        mAllowedCategories = new ArrayList<>();
        mIsSetup = false;
        mTestEnabled = false;
        mAdsLoaded = false;
        // Every provider starts at priority 1.
        mPriority = 1;

        mAdMeta = createAdMeta();
    }

     /**
      * Calling setup again replaces any running background thread, because startBackgroundThread
      * stops the old one first.
      */
     public void setup(){
        mUiHandler = new Handler(Looper.getMainLooper());
        startBackgroundThread();
        mIsSetup = true;
    }
    /**
     * Listeners are cleared before the thread stops, so a callback already queued finds no
     * listeners left.
     */
    public void release(){
        mIsSetup = false;

        mListeners.clear();
        stopBackgroundThread();

        mIsLoading = false;
        mTestEnabled = false;
    }
    public boolean isSetup() {
        return mIsSetup;
    }

    public void loadAds(String categoryKey){

    }
    public void setRequestedAdsCount(int count){
        mRequestedAdsCount = count;
    }

    public void enableTest(boolean enabled) {
        mTestEnabled = enabled;
    }

    public String getKey() {
        return mKey;
    }

    public int getPriority() {
        return mPriority;
    }

    public void notifyAdImpression(AdResource ad){

    }
    public void notifyAdClick(AdResource ad){
        // Ignored until setup has run.
        if(!mIsSetup)return;
    }

    public void renderView(AdResource ad, AdViewHolder viewHolder){

    }

    public void releaseView(AdViewHolder viewHolder){

    }

    public int getIdType(){
        return 1;
    }

    public int getRenderMode(){
        return 1;
    }

    public void addListener(AdProvider.AdProviderListener  listener){
        mListeners.addUnique(listener);
    }

    public List<AdResource> getAds() {
        return mAdList;
    }

    protected AdMeta createAdMeta() {
        return new AdMeta();
    }


    /**
     * Builds an id as an MD5 of "1", the provider key, the id type and the ad type. For id type 1
     * the target URL is appended; otherwise the icon URL is used. Example: with provider key "p",
     * id type 1, ad type 2 and target URL "u", the hashed text is "1p12u".
     */
    protected String generateAdKey(AdResource ad){
        if(getIdType() ==  1){
            return  TafadUtil.md5("1" + ad.getProviderKey() +
                    getIdType() + ad.getType() +
                    ad.getTargetUrl());
        }

        return  TafadUtil.md5("1" + ad.getProviderKey() +
                getIdType() + ad.getType() +
                ad.getIconUrl());
    }

    /**
     * Runs only while set up. Listener calls go to the background thread rather than the caller's
     * thread. An exception thrown by one listener stops the loop, so the listeners after it are
     * not called.
     */
    protected void notifyAdsLoaded(){
        if(!mIsSetup) return;
        mIsLoading = false;
        if (Gtaf.isDebug()) {
            LogHelper.log(TAG, "notifyAdsLoaded" );
        }

        // The handler is null before setup and after release, and in that case no listener is
        // told.
        if(mBackgroundHandler != null) {
            mBackgroundHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // notify listeners
                        for (AdProviderListener listener : mListeners) {
                            listener.onAdsLoaded(AdProvider.this);
                        }

                    } catch (Exception e) {
                        LogHelper.logx(e);
                    }
                }
            });
        }

    }


    /**
     * Holds the views of one ad layout so that renderView can fill them and releaseView can clear
     * them.
     */
    public static class AdViewHolder {
          public View adView;

         public TextView headlineView;
         public TextView bodyView;
         public View callToActionView;
          public ImageView iconView;
         public View storeView;
         public View starRatingView;

    }

    private void startBackgroundThread() {
        if(mBackgroundThread != null){
            stopBackgroundThread();
        }

            mBackgroundThread = new HandlerThread("Module Thread");
            mBackgroundThread.start();
            mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
    }

    private void stopBackgroundThread() {
        if (mBackgroundHandler != null) {
            // On API 18 and later, quitSafely lets messages that are already due still run; quit
            // drops everything still queued.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                mBackgroundThread.quitSafely();
            }
            else {
                mBackgroundThread.quit();
            }
            try {
                // Nulling both fields marks the thread as stopped, so a second stop does nothing
                // and a later start builds a fresh thread.
                mBackgroundThread = null;
                mBackgroundHandler = null;
            } catch (Exception e) {
                LogHelper.logx(e);
            }
        }
    }

}
