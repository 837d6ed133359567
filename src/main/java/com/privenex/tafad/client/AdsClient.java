/*
 * Front end an app uses to load ads and take them one at a time. The constructor only stores the
 * context, API key and provider factory; setup must run next, because it creates the AdsManager
 * that the load, request and provider methods call directly. The load methods check connectivity
 * and post the real work to the manager, which answers through the private listener. When enabled
 * providers arrive, the client builds provider objects through the factory, registers them, marks
 * itself ready and tells its own listeners; when ads arrive it marks ads ready and forwards the
 * list. release undoes setup's state and releases the manager.
 */
package com.privenex.tafad.client;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.privenex.tafad.TafadUtil;
import com.privenex.tafad.ads.AdResource;
import com.privenex.tafad.ads.AdsManager;
import com.privenex.tafad.providers.AdProvider;
import com.privenex.tafad.server.AdServer;
import com.privenex.tafad.settings.AdProviderResource;
import com.privenex.taflib.Gtaf;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.types.WeakArrayList;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AdsClient {
    public static String TAG = AdsClient.class.getSimpleName();

    protected WeakArrayList<Listener> mListeners;
    private Handler mUiHandler;


    private boolean mIsReady;
    private boolean mAdsReady;
    private boolean mIsSetup;
    private String mApiKey;
    /**
     * Used only for the connectivity checks.
     */
    private Context mContext;
    private WeakReference<Activity> mActivityPtr;

    private AdsProviderFactory mAdProviderFactory;

    AdsManager mAdManager;

    public  AdsClient(Context context, String apiKey, AdsProviderFactory factory){
        mContext = context;
        mApiKey = apiKey;

        if(Gtaf.isDebug())
            LogHelper.log(TAG, "init mListeners");
        mListeners = new WeakArrayList<>();

        mIsReady = false;
        mIsSetup = false;
        mAdsReady = false;
        mUiHandler = new Handler(Looper.getMainLooper());

        mAdProviderFactory = factory;
    }

    /**
     * Registers the internal listener before calling the manager's setup, so any event the manager
     * raises during setup is not missed.
     */
    public void setup(AppCompatActivity activity){
        mActivityPtr = new WeakReference<>(activity);
        mAdManager = new AdsManager(activity);
        Context ctx = activity.getApplicationContext();
        AdServer server = new AdServer(activity, mApiKey);
        mAdManager.addListener(mAdManagerListener);
        mAdManager.setup(server);
        mIsSetup = true;
    }


    public boolean isInitialized(){
        return mIsSetup;
    }

    /**
     * Does nothing if setup never ran or release already ran; clearing the listeners means later
     * manager callbacks reach no app listener.
     */
    public void release(){
        if(!mIsSetup)
            return;

        mIsSetup = false;
        mActivityPtr =  null;
        if(Gtaf.isDebug())
            LogHelper.log(TAG, "clear mListeners ");
        mListeners.clear();

        mIsReady = false;
        mAdsReady = false;

        if(mAdManager !=null)
            mAdManager.release();

    }

    public AdProvider getProvider(AdResource adResource) {
        return mAdManager.getProvider(adResource.getProviderKey());
    }

    public boolean isReady(){
        return mIsReady;
    }

    public boolean isOnline(){
        return TafadUtil.isOnline(mContext);
    }

    public boolean areAdsAvailable(){
        // The setup check comes first so the manager is never touched before setup has created it.
        return (mIsSetup && mAdManager.areAdsAvailable());
    }

    /**
     * Ignored before setup and for keys the manager cannot find; otherwise the impression goes to
     * the provider whose key is stored on the ad.
     */
    public void notifiyAdImpression(String key) {
        if(!mIsSetup)
            return;

        AdResource ad = mAdManager.findAd(key);
        if(ad !=null){
            mAdManager.getProvider(ad.getProviderKey()).notifyAdImpression(ad);
        }
    }

    public void notifyAdClick(String key) {
        if(!mIsSetup)
            return;

        AdResource ad = mAdManager.findAd(key);
        if(ad !=null){
            mAdManager.getProvider(ad.getProviderKey()).notifyAdClick(ad);
        }
    }

    /**
     * Returns false without scheduling anything when offline. True only means the load was queued
     * on the manager; the outcome arrives later through onEnabledProvidersReceived.
     */
    public boolean loadProviders(){
        if (!TafadUtil.isOnline(mContext)) {
            if(Gtaf.isDebug())
                LogHelper.log(TAG, "loadAds Not connected to Internet");
            return false;
        }
        
        mAdManager.post(new Runnable() {
            @Override
            public void run() {
                mAdManager.loadProviders();
            }
        });

        return true;
    }
    /**
     * Same pattern as loadProviders: false when offline, true once queued, with the ads delivered
     * later through onAdsReady. The params map is captured by the posted task and read when it
     * runs.
     */
    public boolean loadAds(Map<String, String> params){
        if (!TafadUtil.isOnline(mContext)) {
            if(Gtaf.isDebug())
                LogHelper.log(TAG, "loadAds Not connected to Internet");
            return false;
        }
        
        mAdManager.post(new Runnable() {
            @Override
            public void run() {
                mAdManager.loadAds(params);
            }
        });

        return true;
    }

    /**
     * Requires setup; returns whatever ad the manager hands out next.
     */
    public AdResource requestAd(){

        return mAdManager.getNextAd();
    }



    /**
     * These methods and both notify methods share the client's lock, so add and remove cannot
     * change the list while a notify is iterating over it.
     */
    public synchronized void addListener(Listener listener) {
        mListeners.addUnique(listener);
    }

    public synchronized void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    protected synchronized void notifyClientReady(){
        for (AdsClient.Listener listener : mListeners) {
            listener.onClientReady();
        }
    }

    protected synchronized void notifyAdsReady(List<AdResource> adResources){
        for (AdsClient.Listener listener : mListeners) {
            listener.onAdsReady(adResources);
        }
    }

    /**
     * Bridge from manager events to the client's state flags and its own listeners.
     */
    AdsManager.Listener mAdManagerListener = new AdsManager.Listener() {
        @Override
        public void onAdsReady(List<AdResource> adResources) {
            // In debug builds it logs the manager's full approved list, not just the resources
            // passed in.
            if(Gtaf.isDebug()){
                for(AdResource resource : mAdManager.getApprovedAds()) {
                    if(Gtaf.isDebug()){
                        LogHelper.log(TAG, "approved ad  " + resource.toString());
                    }
                }
            }


            mAdsReady = true;
            notifyAdsReady(adResources);
        }

        @Override
        public void onError(int ec) {
            if (Gtaf.isDebug()) {
                LogHelper.log(TAG, "onError " + ec);
            }
        }

        @Override
        public void onEnabledProvidersReceived(List<AdProviderResource> adProviderResources) {
            // A null list means the server sent no provider list, so every local provider is used.
            // Otherwise each server key is mapped through the factory and keys it cannot build are
            // dropped; for example, keys A and B where the factory knows only A add one provider.
            List<AdProvider> providers = new ArrayList<>();
            if(adProviderResources != null){
                // means that the server send a list of providers.
                // map the local resource to server resource
                for(AdProviderResource sp : adProviderResources){
                    AdProvider provider = mAdProviderFactory.createAdProvider(sp.getKey());
                    if(provider!=null){
                        providers.add(provider);
                    }
                }
            }
            else{
                // the server didn't return a list of providers. use the local providers
                providers = mAdProviderFactory.createAdProviders();
            }

            for(AdProvider provider: providers){
                mAdManager.addAdProvider(provider);
            }
            // The ready flag and callback come after all providers are added, so listeners
            // reacting to onClientReady find them registered, even when the list ended up empty.
            mIsReady = true;
            notifyClientReady();
        }

    };



    /**
     * Callbacks an app registers to learn when providers, and later ads, are ready.
     */
    public interface Listener {
        void onClientReady();
        void onAdsReady(List<AdResource> adResources);
    }
}
