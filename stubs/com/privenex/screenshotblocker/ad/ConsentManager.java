/*
 * Stand-in for the ad network's consent service, which is not rebuilt here and has no served
 * package. Consent is asked only where the app shows ads (FeatureUtil.hasAds()); no consent is
 * stored, so reset has nothing to clear.
 */
package com.privenex.screenshotblocker.ad;

import com.privenex.screenshotblocker.utils.FeatureUtil;

public class ConsentManager {

    public boolean isConsentRequired() {
        return FeatureUtil.hasAds();
    }

    public void reset() {
    }
}
