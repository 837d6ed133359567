/*
 * Connects the shared UpgraderBase purchase logic to this app. It passes a key and a product id to
 * the base, turns checking off when App.FORCE_PRO is set, and reads and writes the pro state
 * through App.isPro and ProHelper.
 */
package com.privenex.screenshield.pro;

import android.app.Activity;

import com.privenex.screenshield.App;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.UpgraderBase;

public class Upgrader extends  UpgraderBase
{
	static String TAG = Upgrader.class.getSimpleName();
	
	public Upgrader(Activity act)
	{
		super(act, 
				"YOUR_LICENSE_PUBLIC_KEY",
				 "com.privenex.screenshotblocker.permanent.pro");
		
		setEnabled(!App.FORCE_PRO);
	}


	@Override
	protected void updateProState(boolean upgraded)
	{
		LogHelper.log(TAG, "updateProState " + upgraded);
		// Saving a false state also prunes target apps over the free limit.
		ProHelper.updateProState(upgraded);
	}

	@Override
	protected boolean getSavedProState()
	{
		return App.isPro();
	}
	
}
