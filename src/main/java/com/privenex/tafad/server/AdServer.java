/*
 * Fronts the ad network's web API. It owns one HttpClient, which it shares with the settings,
 * approvals and ads controllers, and it runs their requests on its own background HandlerThread.
 * setup() must be called before registerAds or validateAds do anything. Each request checks the
 * setup flag under the object lock before it is queued and again when the result arrives, so a
 * call made after release() is dropped and its callback never runs.
 */
package com.privenex.tafad.server;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.privenex.tafad.ads.AdResource;
import com.privenex.tafad.ads.AdSelectionResource;
import com.privenex.tafad.ads.ApprovalResource;
import com.privenex.taflib.Gtaf;
import com.privenex.taflib.helpers.LogHelper;

import java.util.List;

public class AdServer {
    public static String TAG = AdServer.class.getSimpleName() ;

    public static String API_URL = "https://www.promo-network.example/api/v1";

    protected Context mContext;
    /**
     * Guarded by the instance lock and read by request methods and result callbacks on other
     * threads.
     */
    protected Boolean mIsSetup;
    protected Handler mBackgroundHandler;
    protected HandlerThread mBackgroundThread;
    protected Handler mUiHandler;

    private HttpClient mHttpClient;
    private SettingsController mSettingsController;
    private ApprovalsController mApprovalsController;
    private AdController mAdsController;

    public AdServer(Context context, String adNetworkUid) {
        mContext = context;
        mIsSetup = new Boolean(false);

        // The network uid is given to the HttpClient, and the three controllers all use that one
        // client.
        mHttpClient = new HttpClient(context, adNetworkUid);
        mSettingsController = new SettingsController(context, mHttpClient);
        mApprovalsController = new ApprovalsController(context, mHttpClient);
        mAdsController = new AdController(context, mHttpClient);
    }

    /**
     * Starting the thread replaces any previous one, so calling setup twice leaves a single
     * background thread.
     */
    public synchronized void setup() {
        synchronized (AdServer.this) {
            mUiHandler = new Handler(Looper.getMainLooper());
            startBackgroundThread();
            mIsSetup = true;
        }

    }

    /**
     * Clearing the flag before stopping the thread makes results that are still in flight skip
     * their callbacks.
     */
    public synchronized void release() {
        synchronized (AdServer.this) {
            mIsSetup = false;
            stopBackgroundThread();
        }

    }

    /**
     * Sends up to 101 ads for registration through AdController. Before setup, or after release,
     * it returns without calling the callback.
     */
    public void registerAds(final List<AdResource> ads,
                            final ServerCallback<List<String>> cb) {
        if (Gtaf.isDebug()) {
            LogHelper.log(TAG , "validateAds ads " + ads.size());
        }

        synchronized (AdServer.this) {
            if (!mIsSetup) {
                if (Gtaf.isDebug()) {
                    LogHelper.log(TAG, "not setup");
                }
                return;
            }
        }

        // The controller call runs on the background thread rather than the caller's thread.
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                mAdsController.addAds(ads, new HttpClient.RequestCallback<List<String>>() {
                    @Override
                    public void onResult(boolean success, List<String> response) {
                        // Re-checked here because release may have happened while the request was
                        // running; in that case the callback is skipped.
                        synchronized (AdServer.this) {
                            if (!mIsSetup) {
                                if (Gtaf.isDebug()) {
                                    LogHelper.log(TAG, "not setup");
                                }
                                return;
                            }
                        }
                        if (cb != null) cb.onResult(success, response);
                    }
                });
            }
        };

        // The handler is null once the thread has stopped, and then the request is never sent.
        if (mBackgroundHandler != null) {
            mBackgroundHandler.post(r);
        }

    }


    /**
     * Asks ApprovalsController for approval results on the given ad selections, following the same
     * setup checks and thread hand-off as registerAds.
     */
    public void validateAds(final List<AdSelectionResource> ads,
                            final ServerCallback<List<ApprovalResource>> cb) {
        if (Gtaf.isDebug()) {
            LogHelper.log(TAG , "validateAds ads " + ads.size());
        }

        synchronized (AdServer.this) {
            if (!mIsSetup) {
                if (Gtaf.isDebug()) {
                    LogHelper.log(TAG, "not setup");
                }
                return;
            }
        }

        final Runnable r = new Runnable() {
            @Override
            public void run() {
                mApprovalsController.getApprovals(ads, new HttpClient.RequestCallback<List<ApprovalResource>>() {
                    @Override
                    public void onResult(boolean success, List<ApprovalResource> response) {
                        // A result that arrives after release is dropped without calling the
                        // callback.
                        synchronized (AdServer.this) {
                            if (!mIsSetup) {
                                if (Gtaf.isDebug()) {
                                    LogHelper.log(TAG, "not setup");
                                }
                                return;
                            }
                        }
                        if (cb != null) cb.onResult(success, response);
                    }
                });
            }
        };

        if (mBackgroundHandler != null) {
            mBackgroundHandler.post(r);
        }

    }



    private void startBackgroundThread() {
        if(mBackgroundThread != null){
            stopBackgroundThread();
        }

        mBackgroundThread = new HandlerThread("Module Thread");
        mBackgroundThread.start();

        mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
    }

    /**
     * On API 18 and later, quitSafely lets messages that are already due still run; older versions
     * drop everything still queued.
     */
    private void stopBackgroundThread() {
        if(mBackgroundHandler != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                mBackgroundThread.quitSafely();
            } else {
                mBackgroundThread.quit();
            }
            try {
                mBackgroundThread = null;
                mBackgroundHandler = null;
            } catch (Exception e) {
                LogHelper.logx(e);
            }
        }
    }


    /**
     * Receives a success flag together with a typed result, which is null when parsing failed.
     */
    public interface ServerCallback<T>{
        public void onResult(boolean success, T response);
    }

}
