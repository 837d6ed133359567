/*
 * Coordinates ad loading across registered providers. loadAds asks each provider for ads, and the
 * shared provider listener collects the results. Once every provider has reported, the ads are
 * either accepted directly or checked against stored approvals and the ad server. Approved ads go
 * into an AdsPool, which is re-sorted and then hands ads out in rotation. Listener callbacks are
 * posted to a private HandlerThread, not the main thread. setup(server) must succeed first; until
 * then, and after release, the loading, posting and notifying methods return without doing
 * anything.
 */
package com.privenex.tafad.ads;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.privenex.tafad.providers.AdProvider;
import com.privenex.tafad.server.AdServer;
import com.privenex.tafad.settings.AdProviderResource;
import com.privenex.tafad.settings.SettingsManager;
import com.privenex.taflib.Gtaf;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.types.WeakArrayList;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdsManager {
    /**
     * All three callbacks are delivered on the background handler thread, not the UI thread.
     */
    public static interface Listener {
        void onAdsReady(List<AdResource> ads);

        void onError(int error);

        void onEnabledProvidersReceived(List<AdProviderResource> providers);
    }

    public static String TAG = "AdsManager";

    protected HandlerThread mBackgroundThread;
    protected Handler mBackgroundHandler;
    protected Handler mUiHandler;

    /**
     * Values stored in mState: setup moves to READY, release moves back to IDLE, and loading
     * passes through the loading states before returning to READY.
     */
    static int STATE_IDLE = 0;
    static int STATE_READY = 1;
    static int STATE_LOADING_PROVIDERS = 2;
    static int STATE_LOADING_ADS = 3;
    static int STATE_VALIDATING_ADS = 4;

    /**
     * Codes delivered through Listener.onError.
     */
    public static int ERROR_PROVIDERS_LOADING_FAILED = 1;
    public static int ERROR_ADS_VALIDATION_FAILED = 2;

    /**
     * The activity is held only through a weak reference. The repo and settings receive the
     * application context.
     */
    protected WeakReference<AppCompatActivity> mActivityPtr;
    protected WeakArrayList<Listener> mListeners;

    private AdsPool mAdsPool;
    private Map<String, AdProvider> mAdProviders;
    private AdServer mAdServer;
    /**
     * Ads of the current round keyed by provider key. Comparing its size with the provider count
     * tells when every provider has reported.
     */
    private Map<String, List<AdResource>> mGroupedLoadedAds;
    /**
     * Flat list of every ad loaded in the current round. getLoadedAds returns it live, not as a
     * copy.
     */
    private List<AdResource> mLoadedAds;
    private boolean mIsSetup = false;
    /**
     * When true, loaded ads skip the approval check and go straight to the pool.
     */
    private boolean mIgonreValidation;
    private Context mContext;
    private SettingsManager mSettingsManager;
    private Repo mRepo;
    private int mState;

    /**
     * Builds the collections, pool, settings and repo only. The background thread is started
     * later, in setup.
     */
    public AdsManager(AppCompatActivity activity) {
        mActivityPtr = new WeakReference<>(activity);
        mContext = activity.getApplicationContext();
        mListeners = new WeakArrayList<>();
        mAdProviders = new ConcurrentHashMap<>();
        mGroupedLoadedAds = new ConcurrentHashMap<>();
        mLoadedAds = new CopyOnWriteArrayList<>();

        mAdsPool = new AdsPool();
        mSettingsManager = new SettingsManager(mContext);
        mRepo = new Repo(mContext);

        mIsSetup = false;
        mIgonreValidation = false;

        mState = STATE_IDLE;
    }

    /**
     * Stores the provider under its key, replacing an earlier provider with the same key, and adds
     * it to the pool. It sets the provider up if needed and subscribes the shared listener.
     * mIsSetup is not checked, so providers can be added before setup.
     */
    public void addAdProvider(AdProvider provider) {
        mAdProviders.put(provider.getKey(), provider);
        mAdsPool.addProvider(provider);
        if (!provider.isSetup()) {
            provider.setup();
        }
        provider.addListener(mAdProviderListener);
    }

    /**
     * Runs r on the background thread. It is silently dropped before setup, after release, or when
     * no handler exists.
     */
    public void post(Runnable r) {
        if (!mIsSetup)
            return;

        if (mBackgroundHandler != null) {
            mBackgroundHandler.post(r);
        }
    }

    /**
     * Starts the background thread and the UI handler before the server is set up. If server.setup
     * throws, the exception is logged and mIsSetup stays false. A later call then retries, and
     * startBackgroundThread stops the old thread first.
     */
    public void setup(AdServer server) {
        if (mIsSetup)
            return;

        startBackgroundThread();
        mUiHandler = new Handler(Looper.getMainLooper());

        try {
            mAdServer = server;
            mAdServer.setup();
            mState = STATE_READY;
            mIsSetup = true;
        } catch (Exception e) {
            LogHelper.logx(e);
        }

    }

    /**
     * Clears the setup flag first, so callbacks and runnables already in flight see it and return
     * early. It then releases providers and the server and empties all ad state. The thread is
     * stopped and listeners are cleared even if one of the release calls throws.
     */
    public void release() {
        if (!mIsSetup)
            return;

        mIsSetup = false;
        mState = STATE_IDLE;
        try {
            for (AdProvider provider : mAdProviders.values()){
                provider.release();
            }
            if (mAdServer != null) {
                mAdServer.release();
            }

            mAdServer = null;
            mAdProviders.clear();
            mAdsPool.reset();
            mGroupedLoadedAds.clear();
            mLoadedAds.clear();
        }
        catch(Exception e){
            LogHelper.logx(e);
        }

        stopBackgroundThread();
        mListeners.clear();
    }

    /**
     * Posts onEnabledProvidersReceived with a null list; no provider list is fetched here.
     */
    public void loadProviders() {
        try {
            if (!mIsSetup)
                return;

            updateState(STATE_LOADING_PROVIDERS);
            notifyOnEnabledProvidersReceived(null);
            updateState(STATE_READY);
        } catch (Exception e) {
            LogHelper.logx(e);
        }
    }

    /**
     * Returns the pool's live sorted list, which is cleared and refilled each time the pool is
     * sorted.
     */
    public List<AdResource> getApprovedAds() {
        return mAdsPool.getSortedAds();
    }
    public List<AdResource> getLoadedAds() {
        return mLoadedAds;
    }

    public AdProvider getProvider(String key) {
        return mAdProviders.get(key);
    }

    public void addListener(Listener listener) {
        mListeners.addUnique(listener);
    }

    /**
     * providersIds maps each provider key to the value passed to that provider's loadAds; a key
     * with no entry passes null. The results of the previous round are cleared, so completion
     * counting in the listener starts over.
     */
    public void loadAds(Map<String, String> providersIds) {
        try {
            if (!mIsSetup)
                return;

            updateState(STATE_LOADING_ADS);
            if (Gtaf.isDebug())
                LogHelper.log(TAG, "loadAds ");
            // With no providers the listener would never fire, so listeners are told at once with
            // whatever the pool already holds.
            if (mAdProviders.size()==0){
                updateState(STATE_READY);
                notifyAdsReady();
            }

            mGroupedLoadedAds.clear();
            mLoadedAds.clear();

            for (AdProvider provider : mAdProviders.values()) {
                if (Gtaf.isDebug())
                    LogHelper.log(TAG, "loadAds from provider " + provider.getKey());
                provider.loadAds(providersIds.get(provider.getKey()));
            }
        }
        catch(Exception e){
            LogHelper.logx(e);
        }
    }


    public boolean areAdsAvailable() {
        return mAdsPool.getSortedAds().size() > 0;
    }


    /**
     * Delegates to the pool's wrapping cursor; returns null when no ad has been approved.
     */
    public AdResource getNextAd() {
        return mAdsPool.getNextAd();
    }

    /**
     * Searches the pool's grouped ads, not the ads of the current load, and returns null when no
     * key matches. An ad whose key is null throws here.
     */
    public AdResource findAd(String adKey) {
        for (AdResource adResource: mAdsPool.getAds()){
            if (adResource.getKey().equals(adKey))
                return adResource;
        }
        return null;
    }

    /**
     * One listener instance is shared by every provider, and results build up until each
     * registered provider has reported in this round.
     */
    AdProvider.AdProviderListener mAdProviderListener = new AdProvider.AdProviderListener() {
        @Override
        public void onAdsLoaded(AdProvider source) {

            if (!mIsSetup)
                return;

            if (Gtaf.isDebug())
                LogHelper.log(TAG, "onAdsLoaded");
            mLoadedAds.addAll(source.getAds());
            // Example: with providers A and B, A's report leaves the map at 1 of 2 and nothing
            // happens. B's report brings it to 2, and the combined list moves on.
            mGroupedLoadedAds.put(source.getKey(), source.getAds());
            // Proceed once every provider has reported its ads
            if (mGroupedLoadedAds.size() == mAdProviders.size()) {

                final List<AdResource> ads = getLoadedAds();


                if (mIgonreValidation)
                    onAdsApproved(ads);
                else
                    validateAds(ads);
            }
        }
    };

    private void updateState(int state){
        mState = state;
    }

    /**
     * Asks the repo which ads still need server approval. If none do, the ads already approved
     * locally go to the pool. If only some do, the locally approved ads are published at once and
     * the rest are sent to the server. When every ad needs checking, nothing is published until
     * the server replies.
     */
    private void validateAds(final List<AdResource> ads) {
        try {
            if (!mIsSetup)
                return;

            final List<AdSelectionResource> selection = mRepo.getSelectionForApproval(ads);

            if (selection.size() == 0) {
                onAdsApproved(mRepo.getApprovedAds(ads));
            } else {
                // Example: 5 ads with 2 pending publish the 3 stored approvals now, and the pool
                // is sorted again after the reply.
                if (selection.size() < ads.size()) {
                    onAdsApproved(mRepo.getApprovedAds(ads));
                }

                mAdServer.validateAds(selection, new AdServer.ServerCallback<List<ApprovalResource>>() {
                    @Override
                    public void onResult(boolean success, List<ApprovalResource> result) {

                        if (!mIsSetup)
                            return;

                        if (success) {
                            processApprovals(ads, selection, result);
                        } else {
                            // On server failure, each selected key is stored with status 1 so the
                            // round still completes and the pool is rebuilt;
                            // ApprovalDao.getApproved matches only status 2. Listeners then get
                            // ERROR_ADS_VALIDATION_FAILED.
                            List<ApprovalResource> approvalsList = new CopyOnWriteArrayList<>();
                            for (int i=0;i<selection.size();i++) {
                                approvalsList.add(new ApprovalResource(selection.get(i).getKey(), 1));
                            }
                            processApprovals(ads, selection, approvalsList);
                            notifyError(ERROR_ADS_VALIDATION_FAILED);
                        }
                    }
                });


            }
        } catch (Exception e) {
            LogHelper.logx(e);
        }
    }

    /**
     * Finds selected keys that have no entry in the server reply and stores the reply through the
     * repo. It then publishes the ads the repo now reports as approved, and registers the missing
     * ones with the server without a callback.
     */
    private void processApprovals(List<AdResource> allAds, List<AdSelectionResource> selection, List<ApprovalResource> approvalsList) {
        try {
            if (!mIsSetup)
                return;

            if (Gtaf.isDebug())
                LogHelper.log(TAG, "processApprovals " + approvalsList.size());

            List<AdResource> approvedAds = new CopyOnWriteArrayList<>();
            List<AdResource> notRegisteredAds = new CopyOnWriteArrayList<>();
            Map<String, AdResource> allAdsMap = new ConcurrentHashMap<>();

            // Key lookup so that missing selections map back to their full AdResource. For
            // duplicate keys, the last ad wins.
            for (AdResource ad : allAds) {
                allAdsMap.put(ad.getKey(), ad);
            }

            // Selected ads without an approval entry are unknown to the server
            for (AdSelectionResource selectedRes : selection) {
                boolean found= false;
                // Linear scan for each selection, so the cost grows with selection size times
                // reply size.
                for (ApprovalResource approvalResource : approvalsList) {
                    if (approvalResource.getKey().equals(selectedRes.getKey())) {
                        found = true;
                        break;
                    }
                }
                if (!found){
                    notRegisteredAds.add(allAdsMap.get(selectedRes.getKey()));
                }
            }


            // Approvals are stored before getApprovedAds runs, so the new statuses are counted.
            mRepo.updateApprovals(approvalsList);
            onAdsApproved(mRepo.getApprovedAds(allAds));

            if (notRegisteredAds.size() > 0) {
                mAdServer.registerAds(notRegisteredAds, null);
            }
        } catch (Exception e) {
            LogHelper.logx(e);
        }
    }

    /**
     * Adds the ads to the pool, which ignores a key already held for the same provider, then
     * re-sorts the whole pool and notifies listeners. It can run twice in one round when approvals
     * arrive in two steps.
     */
    private void onAdsApproved(List<AdResource> ads) {
        if (!mIsSetup)
            return;

        if (Gtaf.isDebug())
            LogHelper.log(TAG, "onAdsApproved  " +ads.size());

        try {

            for (AdResource ad : ads) {
                mAdsPool.addAd(ad);
            }

            mAdsPool.sortAds();


            notifyAdsReady();

            updateState(STATE_READY);
        } catch (Exception e) {
            LogHelper.logx(e);
        }
    }

    /**
     * Listeners receive the pool's sorted list as it is when the runnable runs, not when it was
     * posted.
     */
    protected void notifyAdsReady(){
        if (Gtaf.isDebug())
            LogHelper.log(TAG, "notifyAdsReady");

        if (!mIsSetup)
            return;

        if (mBackgroundHandler!=null) {
            mBackgroundHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again on the background thread, because release may have run after
                    // the post.
                    if (!mIsSetup)
                        return;

                    for (Listener listener : mListeners) {
                        listener.onAdsReady(mAdsPool.getSortedAds());
                    }
                }
            });
        }
    }

    /**
     * Unlike the other notifiers, it also sets the state back to READY, right after posting.
     */
    protected void notifyError(final int error){
        if (!mIsSetup)
            return;

        if (mBackgroundHandler!=null) {
            mBackgroundHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!mIsSetup)
                        return;

                    for (Listener listener : mListeners) {
                        listener.onError(error);
                    }
                }
            });
        }

        updateState(STATE_READY);
    }

    protected void notifyOnEnabledProvidersReceived(final List<AdProviderResource> providers){
        if (Gtaf.isDebug())
            LogHelper.log(TAG, "notifyOnEnabledProvidersReceived");

        if (!mIsSetup)
            return;

        if (mBackgroundHandler!=null) {
            mBackgroundHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!mIsSetup)
                        return;

                    for (Listener listener : mListeners) {
                        listener.onEnabledProvidersReceived(providers);
                    }
                }
            });
        }
    }

    /**
     * Stops any earlier thread first, so a repeated setup attempt replaces the old thread instead
     * of adding another.
     */
    private void startBackgroundThread() {
        if (mBackgroundThread != null)
            stopBackgroundThread();

        mBackgroundThread = new HandlerThread("Module Thread");
        mBackgroundThread.start();
        mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
    }

    /**
     * On API 18 and later, quitSafely lets messages already due still run; older releases use
     * quit, which drops pending messages. Both fields are nulled only when a handler exists.
     */
    private void stopBackgroundThread() {
        if (mBackgroundHandler != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                mBackgroundThread.quitSafely();
            else
                mBackgroundThread.quit();
            try {
                mBackgroundThread = null;
                mBackgroundHandler = null;
            } catch (Exception e) {
                LogHelper.logx(e);
            }
        }
    }

}
