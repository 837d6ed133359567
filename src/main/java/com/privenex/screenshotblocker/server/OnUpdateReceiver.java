/*
 * Restarts the server through ServerManager.recover for any broadcast it receives, as long as
 * hasStartConditions() holds. It checks neither the action nor an autostart setting.
 */
package com.privenex.screenshotblocker.server;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.privenex.taflib.helpers.LogHelper;

public class OnUpdateReceiver extends BroadcastReceiver
{
	public static String TAG = OnUpdateReceiver.class.getSimpleName();

	private Context mContext;

	public OnUpdateReceiver()
	{
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		mContext = context;
		LogHelper.log(TAG, "onReceive : " + intent.getAction());
		if(ServerManager.hasStartConditions())
			recoverService();
	}


	private void recoverService()
	{
		LogHelper.log(TAG, "recoverService");
		ServerManager.recover();
	}



}
