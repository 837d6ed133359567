/*
 * Reports whether ads apply, which is only when the running package name equals a fixed name built
 * from a char array and App.isPro() is false.
 */
package com.privenex.screenshotblocker.utils;

import com.privenex.screenshotblocker.App;

public class FeatureUtil {

	public static boolean hasAds() {
        String pkg = App.getContext().getPackageName();
        boolean legalPkg = (new String(new char[]{'c', 'o', 'm', '.','t','a','f','a','y','o','r','.','s','c','r','e','e','n','s','h','o','t','b','l','o','c','k','e','r'})).equals(pkg);

        if(!legalPkg) return false;

        return !App.isPro();

	}

}
