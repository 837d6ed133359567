package com.privenex.screenshotblocker;

import com.privenex.screenshotblocker.ad.AdHelper;
import com.privenex.screenshotblocker.pro.Upgrader;

/**
 * What the screens reach through their activity: the upgrade and the ads' helper.
 */
public interface AppController {
    Upgrader upgrader();

    AdHelper adHelper();
}
