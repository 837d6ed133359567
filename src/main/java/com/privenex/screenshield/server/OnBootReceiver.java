/*
 * Restarts the server after the device finishes booting, but only when the stored autostart
 * setting is on and ServerManager.hasStartConditions() returns true. Every other action is only
 * logged.
 */
package com.privenex.screenshield.server;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.privenex.screenshield.App;
import com.privenex.taflib.helpers.LogHelper;

public class OnBootReceiver extends BroadcastReceiver
{
	public static String TAG = OnBootReceiver.class.getSimpleName();

	private  final String BOOT_ACTION = "android.intent.action.BOOT_COMPLETED";
	private Context mContext;

	public OnBootReceiver()
	{
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		mContext = context;
		LogHelper.log(TAG, "onReceive : " + intent.getAction());

		if (intent.getAction().equalsIgnoreCase(BOOT_ACTION))
		{

			// The setting is checked first, so when autostart is off the start conditions are
			// never evaluated.
			if(App.settings().getAutostartServerOnBoot() && ServerManager.hasStartConditions())
				recoverService();
		}
	}


	private void recoverService()
	{
		LogHelper.log(TAG, "recoverService");
		ServerManager.recover();
	}



}
