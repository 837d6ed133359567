/*
 * Restarts the server once the device has finished booting. The receiver checks the broadcast
 * action, asks ServerManager whether its start conditions hold, and calls ServerManager.recover
 * only if they do.
 */
package com.privenex.screenshotblocker.server;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.privenex.taflib.helpers.LogHelper;

/**
 * Recovers the service on device boot
 */

public class OnBootReceiver extends BroadcastReceiver {
    public static String TAG = "OnBootReceiver";

    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        LogHelper.log(TAG, "onReceive : " + intent.getAction());

        // The match ignores case; any other action is only logged.
        if (intent.getAction().equalsIgnoreCase(
                Intent.ACTION_BOOT_COMPLETED
        )) {

            // If the start conditions fail, the service stays stopped until something else starts
            // it.
            if(ServerManager.hasStartConditions())
                recoverService();
        }
    }

    private void recoverService(){
        LogHelper.log(TAG, "recoverService");
        ServerManager.recover();
    }


}
