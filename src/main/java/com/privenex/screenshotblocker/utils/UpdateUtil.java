/*
 * runUpdates receives the previous and current version numbers and performs no work.
 */
package com.privenex.screenshotblocker.utils;

public class UpdateUtil {

	public static void runUpdates(int prevVer, int ver){
    }
}
