/*
 * Handles the purchase of one in-app product through the Play Billing client, running the billing
 * work on a private HandlerThread. The constructor starts that thread and posts the client build
 * and connection. A successful setup marks the client ready and queries owned purchases; upgrade
 * then looks up the product's details and launches the purchase flow. Purchase lists from the
 * query and from the purchase listener both pass through handlePurchasesList, which acknowledges
 * completed purchases and decides ownership. release ends the connection and stops the thread,
 * after which the entry points return early.
 */
package com.privenex.taflib.helpers;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.privenex.taflib.Gtaf;
import com.privenex.taflib.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class UpgraderBase {
    static String TAG = "UpgraderBase";


        /**
         * Weak, so this object does not keep a finished activity alive. Alerts, purchase flows and
         * restarts are skipped once the activity has been collected.
         */
        WeakReference<AppCompatActivity> mActivityPtr;
        Context mContext;
        String mProductId;

        private BillingClient mBillingClient;

        protected volatile HandlerThread mThread;
        protected volatile Handler mAsyncHandler;

        /**
         * Set when billing setup reports OK and cleared on disconnect or release. upgrade and
         * purchase handling require it.
         */
        boolean mInitialized = false;
        /**
         * True between a successful launchBillingFlow and the next purchase update.
         */
        boolean mPurchaseStarted = false;
        /**
         * Changed through setEnabled. While it is false, a finished setup does not mark the client
         * ready and purchase lists are ignored.
         */
        boolean mEnabled = true;
        /**
         * Set on the background thread once mBillingClient exists. release checks it, so a second
         * release does nothing.
         */
        boolean mIsSetup = false;

        /**
         * The client is built inside the posted Runnable, so mBillingClient stays null until that
         * Runnable runs. The other methods check mIsSetup or mInitialized before they touch it.
         * The two listener fields are field initializers, so they already exist when this
         * constructor body hands them to the builder.
         */
        public UpgraderBase(final AppCompatActivity activity, String hashCode, String productId){
            mActivityPtr = new WeakReference<>(activity);
            mContext = activity.getApplicationContext();

            mProductId = productId;
            startBackgroundThread();

            mAsyncHandler.post(new Runnable() {
                @Override
                public void run() {
                    mBillingClient = BillingClient.newBuilder(activity)
                            .setListener(mPurchasesUpdatedListener)
                            .enablePendingPurchases()
                            .build();
                    mIsSetup = true;
                    mBillingClient.startConnection(mBillingClientStateListener);
                }
            });
        }

        /**
         * Ends the connection only if setup had succeeded. It then quits the thread, using
         * quitSafely where the platform has it, so that work already due still runs. Afterwards
         * mAsyncHandler is null and nothing more can be posted.
         */
        public void release(){
            if(!mIsSetup )
                return;
            mIsSetup = false;
            try{
                if (mInitialized) {
                    mBillingClient.endConnection();
                }
            } catch (Exception e){
                LogHelper.logx(e);
            }

            mInitialized = false;
            stopBackgroundThread();
        }

        public boolean isReady(){
            return mInitialized;
        }

        /**
         * Readiness is checked here before posting and again inside the Runnable, because release
         * or a disconnect can happen in between. The product id is queried as an INAPP SKU, and
         * the purchase flow is launched for the entry whose SKU matches it. Example: a launch
         * result of ITEM_ALREADY_OWNED records pro as true and shows the upgrade-again message
         * instead of starting a purchase.
         */
        public void upgrade(){

            if (!mIsSetup || !mInitialized || mAsyncHandler == null)
                return;

            mAsyncHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!mIsSetup || !mInitialized || !isReady())
                        return;
                    // launchBillingFlow needs a live Activity, so nothing happens once it has been
                    // collected.
                    final Activity activity = mActivityPtr.get();
                    if (activity != null) {

                        List<String> skuList = new ArrayList<>();
                        skuList.add(mProductId);

                        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                            params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

                        mBillingClient.querySkuDetailsAsync(params.build(),
                                new SkuDetailsResponseListener() {

                                    @Override
                                    public void onSkuDetailsResponse(BillingResult billingResult,

                                                                     List<SkuDetails> skuDetailsList) {
                                        // Process the result.
                                        if (Gtaf.isDebug())  LogHelper.log(TAG, "onSkuDetailsResponse getResponseCode "+billingResult.getResponseCode());
                                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList!=null) {
                                            for (SkuDetails details : skuDetailsList) {
                                                String sku = details.getSku();

                                                if (mProductId.equals(sku)) {
                                                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                                            .setSkuDetails(details)
                                                            .build();
                                                    BillingResult responseCode = mBillingClient.launchBillingFlow(activity, billingFlowParams);
                                                    int r = responseCode.getResponseCode();
                                                    if (Gtaf.isDebug())  LogHelper.log(TAG, "upgrade responseCode "+r);
                                                    if (r == BillingClient.BillingResponseCode.OK){
                                                        mPurchaseStarted = true;
                                                    } else if(r == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED){
                                                        updateProState(true);

                                                        alert(R.string.pro_upgradeAgainMessage);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                });

                    }
                }
            });

        }

        public void setEnabled(boolean enabled){
            mEnabled = enabled;
        }


        /**
         * Connection callbacks. A successful setup marks the client ready and immediately queries
         * owned purchases, so the saved pro state is checked against them at start. A disconnect
         * only clears mInitialized, after which upgrade and purchase handling return early.
         */
        BillingClientStateListener mBillingClientStateListener = new BillingClientStateListener() {

            @Override

            public void onBillingSetupFinished(BillingResult billingResult) {

                if (Gtaf.isDebug()) LogHelper.log(TAG, "onBillingSetupFinished ");

                // This early return also covers callbacks that arrive after release, when
                // mAsyncHandler is null.
                if (!mIsSetup || !mEnabled || mAsyncHandler == null)
                    return;

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The billing client is ready. You can query purchases here.

                    mInitialized = true;
                    queryPurchasesAsync();

                }

            }

            @Override

            public void onBillingServiceDisconnected() {

                if (Gtaf.isDebug()) LogHelper.log(TAG, "onBillingServiceDisconnected");
                mInitialized = false;

            }

        };

        /**
         * Receives the outcome of a purchase flow and moves the handling onto the background
         * thread, where it runs in order with the other posted billing tasks. Example: a user
         * cancel is neither OK nor ITEM_ALREADY_OWNED, so it only resets mPurchaseStarted.
         */
        PurchasesUpdatedListener mPurchasesUpdatedListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult,  @Nullable List<Purchase> purchases) {
                if (Gtaf.isDebug()) LogHelper.log(TAG, "onPurchasesUpdated ");

                if (!mIsSetup || !mInitialized || mAsyncHandler == null)
                    return;

                mAsyncHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mPurchaseStarted = false;
                        if (!mIsSetup || !mInitialized)
                            return;

                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            handlePurchasesList(purchases);
                        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED){
                            updateProState(true);

                            alert(R.string.pro_upgradeAgainMessage);

                        }
                    }
                });

            }

        };

        /**
         * queryPurchases returns its result directly rather than through a listener, which is why
         * the call is posted to the background thread. An exception is logged and the pro state is
         * left unchanged.
         */
        private void queryPurchasesAsync() {
            if (Gtaf.isDebug()) LogHelper.log(TAG, "queryPurchasesAsync");

            if (!mIsSetup || !mInitialized)
                return;
            mAsyncHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!mIsSetup || !mInitialized)
                        return;
                    try{
                        final Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
                        // check if purchase succeeded
                        if(purchasesResult.getResponseCode()== BillingClient.BillingResponseCode.OK){
                            List<Purchase> purchasesList =purchasesResult.getPurchasesList();
                            handlePurchasesList(purchasesList);
                        }
                    } catch (Exception ex){
                      LogHelper.logx(ex);
                    }

                }
            });

        }

        /**
         * Sends an acknowledge request, carrying the purchase token, for each purchase not yet
         * acknowledged. Purchases that are already acknowledged are skipped.
         */
        private void acknowledgeNonConsumablePurchasesAsync(List<Purchase> nonConsumables) {

            if (nonConsumables.isEmpty())
                return;
            for (Purchase purchase : nonConsumables) {
                if (!purchase.isAcknowledged()) {
                    if (Gtaf.isDebug()) LogHelper.log(TAG, "acknowledging purchase "+purchase.getSkus());

                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                    mBillingClient.acknowledgePurchase(acknowledgePurchaseParams,
                            new AcknowledgePurchaseResponseListener() {
                                @Override
                                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                    billingResult.getResponseCode();
                                }
                            });
                }
            }
        }

        /**
         * Ownership is true when any active purchase lists mProductId. Once it is true,
         * short-circuiting stops further checks. The state is updated and the activity recreated
         * only when the result differs from getSavedProState. Example: saved false with one
         * PURCHASED item for the product leads to updateProState(true) and a recreate. Saved true
         * with an empty list leads to updateProState(false) and a recreate.
         */
        private void  processActivePurchaseList(List<Purchase> purchaseList) {
            if (Gtaf.isDebug()) LogHelper.log(TAG, "purchaseList  ");
            boolean isPro = false;

            for (Purchase purchase : purchaseList) {
                if (isPro || processActivePurchase(purchase))
                    isPro = true;
                 }

            if (isPro != getSavedProState()){
                updateProState(isPro);
                restartActivity();
            }
        }

        private boolean processActivePurchase(Purchase currentPurchase){
            boolean isPro = false;
            if (Gtaf.isDebug()) LogHelper.log(TAG, "processActivePurchase  ");
            boolean isProVersion = currentPurchase.getSkus().contains(mProductId);
            if(isProVersion){
                isPro = true;
            }

            return isPro;
        }



        /**
         * Only PURCHASED items count. PENDING and other states are logged but are neither
         * acknowledged nor treated as owned. A null or empty list still reaches
         * processActivePurchaseList as an empty list, so ownership can be turned off.
         */
        private void handlePurchasesList(List<Purchase> purchasesList) {
            if (Gtaf.isDebug()) LogHelper.log(TAG, "handlePurchases  ");

            if (!mIsSetup || !mInitialized || !mEnabled || mAsyncHandler == null)
                return;
            if (Gtaf.isDebug()) LogHelper.log(TAG, "purchasesList.size  " + (purchasesList == null ? 0 : purchasesList.size()));

            List<Purchase> activePurchases = new ArrayList<>();

            if(purchasesList != null && !purchasesList.isEmpty()){

                List<Purchase> nonconsumables = new ArrayList<>();


                for (Purchase purchase : purchasesList) {
                    if (Gtaf.isDebug()) LogHelper.log(TAG, "process purchase "+purchase.getSkus());

                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        if (Gtaf.isDebug()) LogHelper.log(TAG, "getPurchaseState PURCHASED ");

                        nonconsumables.add(purchase);
                        activePurchases.add(purchase);

                    } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                        if (Gtaf.isDebug()) LogHelper.log(TAG, "getPurchaseState PENDING ");


                    } else {
                        if (Gtaf.isDebug()) LogHelper.log(TAG, "getPurchaseState Unspecified ");

                    }
                }

                if (!nonconsumables.isEmpty()) {
                    acknowledgeNonConsumablePurchasesAsync(nonconsumables);
                }

            }

            processActivePurchaseList(activePurchases);

            return;
        }


        /**
         * Does nothing in this class. It is called whenever ownership changes or the item is
         * reported as already owned, so an override is where the pro flag gets stored.
         */
        protected void updateProState(boolean isPro){

        }

        /**
         * Returns false here. processActivePurchaseList compares this value with the current
         * ownership to decide whether to update and restart.
         */
        protected boolean getSavedProState(){
            return false;
        }



        /**
         * Runs in the constructor before anything is posted. If creating the thread throws, the
         * failure is only logged.
         */
        private void startBackgroundThread() {
            try {
                mThread = new HandlerThread("");
                mThread.start();
                mAsyncHandler = new Handler(mThread.getLooper());
            } catch (Exception ex) {
                LogHelper.logx(ex);
            }

        }

        private void stopBackgroundThread() {
            try {
                if (mThread != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
                        mThread.quitSafely();
                    } else {
                        mThread.quit();
                    }
                    mThread = null;
                }

                if (mAsyncHandler != null) {
                    mAsyncHandler = null;
                }
            } catch (Exception ex) {
                LogHelper.logx(ex);
            }

        }


        /**
         * Shows the message through MsgHelper only while the activity is still referenced.
         */
        private void alert(int messageid){
            final AppCompatActivity activity = mActivityPtr.get();
            if (activity != null) {
                MsgHelper.alert(activity, ResHelper.getResString(activity,messageid));
            }
        }

        /**
         * Callers reach this from the background thread, so recreate is sent to the UI thread
         * through runOnUiThread.
         */
        protected void restartActivity(){
            final AppCompatActivity activity = mActivityPtr.get();
            if (activity != null) {
                activity.runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        activity.recreate();
                    }

                });
            }
        }
    }
