/*
 * Binds one ad at a time into views the app supplies. The app sets the container, an optional
 * content group, an attached view and the holder's views; showAd asks the client for the ad's
 * provider and either lets the provider build the view (render mode 2) or fills the icon, title
 * and click handlers itself (mode 1). recycle undoes that binding and frees the slot, and release
 * hides everything, recycles and drops every view reference. mCurrentAd is the slot marker: showAd
 * refuses while it is set and recycle clears it. Impressions and clicks go back through the
 * AdsClient by ad key.
 */
package com.privenex.tafad.client;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.privenex.tafad.ads.AdResource;
import com.privenex.tafad.providers.AdProvider;
import com.privenex.taflib.Gtaf;
import com.privenex.taflib.helpers.LogHelper;

public class AdsViewer {
    public static String TAG = AdsViewer.class.getSimpleName();

    /**
     * The container is what show and hide toggle; the content group is what receives the ad view
     * and defaults to the container.
     */
    ViewGroup mAdContainer;
    ViewGroup mAdContent;

    View mAttachedView;
    AdProvider.AdViewHolder mHolder;
    Boolean mEnabled;
    boolean mInitialized = false;
    private AdsClient mAdClient;
    private Context mContext;



    /**
     * Non-null exactly while an ad is bound; isShowing reads this.
     */
    private AdResource mCurrentAd;

    public AdsViewer(Context context, AdsClient adsClient){
        mAdClient = adsClient;
        mEnabled = true;
        mContext = context;
        mHolder = new AdProvider.AdViewHolder();

    }

    public void hide(){
        if(mAdContainer!=null) mAdContainer.setVisibility(View.GONE);
        if(mAttachedView!=null) mAttachedView.setVisibility(View.GONE);
    }
    public void show(){
        if(mAdContainer!=null) mAdContainer.setVisibility(View.VISIBLE);
        if(mAttachedView!=null) mAttachedView.setVisibility(View.VISIBLE);
    }




    /**
     * The content group falls back to the container only if none was set earlier, so an explicit
     * setAdContent wins whether it is called before or after this.
     */
    public void setAdContainer(ViewGroup adContainer) {
        mAdContainer = adContainer;

        if(mAdContent == null)
            mAdContent = mAdContainer;
    }

    public void setAdContent(ViewGroup adContent) {
        mAdContent = adContent;
    }

    public void setAttachedView(View attachedView) {
        mAttachedView = attachedView;
    }

    /**
     * The holder's views are filled in render mode 1 and passed to the provider in mode 2.
     */
    public void setAdView(View adView){
        mHolder.adView = adView;
    }

    public void setIconView(ImageView iconView){
        mHolder.iconView = iconView;
    }
    public void setTitleView(TextView headlineView){
        mHolder.headlineView = headlineView;
    }

    public void setActionButton(View callToActionView){
        mHolder.callToActionView = callToActionView;
    }

    /**
     * Hides first, then recycles so the provider can let go of its view, then clears every
     * reference, including views that mode 1 recycling keeps.
     */
    public synchronized void release() {
        if(Gtaf.isDebug())
            LogHelper.log(TAG, "release");

        hide();
        if (isShowing()) {
            recycle();
        }

        mAttachedView = null;
        mAdContainer = null;
        mAdContent = null;

        mHolder.adView = null;
        mHolder.iconView = null;
        mHolder.callToActionView = null;
        mHolder.headlineView = null;
        mHolder.bodyView = null;
        mHolder.starRatingView = null;
        mHolder.storeView = null;

    }

    /**
     * Does nothing when no ad is bound; any exception is logged and swallowed.
     */
    public synchronized void recycle(){
        try{

            if (!isShowing()) {
                return;
            }

            AdProvider p = mAdClient.getProvider(mCurrentAd);
            // render mode 2: provider draws its own view; 1: basic icon/title view
            if(p.getRenderMode() == 2){
                p.releaseView(mHolder);
            }
            else if(p.getRenderMode() == 1){
                if(mHolder.iconView !=null)
                    mHolder.iconView.setImageDrawable(null);

                if(mHolder.adView !=null){
                    mHolder.adView.setVisibility(View.GONE);
                    mHolder.adView.setOnClickListener(null);
                }

                // no need for the view to be recycled here
                // just harmless to do so
                if(mHolder.callToActionView !=null)
                    mHolder.callToActionView.setOnClickListener(null);
            }

            // the views set for the basic mode serve the next ad too; only a provider's own go
            if(p.getRenderMode() != 1) {
                mHolder.adView = null;
                mHolder.iconView = null;
                mHolder.callToActionView = null;
                mHolder.headlineView = null;
                mHolder.bodyView = null;
                mHolder.starRatingView = null;
                mHolder.storeView = null;
            }

            // Frees the slot so the next showAd call is accepted.
            mCurrentAd = null;
        }catch(Exception ex){
            LogHelper.logx(ex);
        }
    }
    /**
     * While an ad is bound, the call only logs and returns, so the caller must recycle before
     * showing another ad. The slot is claimed before rendering starts.
     */
    public synchronized void showAd(AdResource adResource) {

        if(Gtaf.isDebug())
            LogHelper.log(TAG, "showAd");


        try {

            if (mCurrentAd != null) {
                if(Gtaf.isDebug())
                    LogHelper.log(TAG, "The ad view is being used");
                return;
            }

            mCurrentAd = adResource;
            AdProvider p = mAdClient.getProvider(adResource);

            // In mode 2 the provider fills the holder, including adView, which then replaces
            // whatever the content group held; no impression is reported from here.
            if(p.getRenderMode() == 2){
                p.renderView(adResource, mHolder);
                mAdContent.removeAllViews();
                mAdContent.addView(mHolder.adView);
            }
            else if(p.getRenderMode() == 1){
                // The icon is loaded only when an icon view exists and the ad has a non-empty icon
                // URL; otherwise the icon view keeps whatever recycle left, which is no drawable.
                if(mHolder.iconView != null && adResource!=null && !adResource.getIconUrl().isEmpty()){
                    Glide.with(mContext)
                            .load(adResource.getIconUrl())
                            .into(mHolder.iconView);
                }

                if(mHolder.headlineView !=null){
                    mHolder.headlineView.setText(adResource.getTitle());
                }

                if(mHolder.callToActionView !=null){
                    mHolder.callToActionView.setOnClickListener(new AdClickListener(adResource));
                }

                // The content group is emptied and given the holder's ad view even in mode 1, so
                // the ad view has to be set before showAd.
                mAdContent.removeAllViews();
                mAdContent.addView(mHolder.adView);

                // An impression is reported only in mode 1 and only when an ad view is set.
                if(mHolder.adView!=null) {
                    mHolder.adView.setVisibility(View.VISIBLE);
                    mHolder.adView.setOnClickListener(new AdClickListener(adResource));

                    mAdClient.notifiyAdImpression(adResource.getKey());
                }
            }

        } catch (Exception e) {
            LogHelper.logx(e);
        }

    }
    public boolean isShowing() {
        return mCurrentAd != null;
    }

    /**
     * Keeps the ad it was created for, so a click always reports that ad's key, whatever the
     * viewer shows by then.
     */
    class AdClickListener implements View.OnClickListener {
        private AdResource mAdResource;
        public AdClickListener(AdResource adResource){
            mAdResource = adResource;
        }
        @Override
        public void onClick(View view) {
            mAdClient.notifyAdClick(mAdResource.getKey());
        }
    }
}
