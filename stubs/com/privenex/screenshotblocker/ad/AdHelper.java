/*
 * Stand-in for the holder of the ad network's services, which are not rebuilt here: it hands out
 * the consent stand-in.
 */
package com.privenex.screenshotblocker.ad;

public class AdHelper {
    private final ConsentManager mConsentManager = new ConsentManager();

    public ConsentManager getConsentManager() {
        return mConsentManager;
    }
}
