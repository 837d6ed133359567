/*
 * Holds the number of target apps a free install may keep.
 */
package com.privenex.screenshotblocker.pro;

public final class ProConfig {
    public static int RESTRICTION_MAX_APPS = 7;

}
