/*
 * Sends commands to the Server service as intents and reports whether it is running. Each command
 * method builds an explicit intent for Server with a single action and passes it to startService,
 * which picks the right start call for the API level. The status queries read ServerFlags, but
 * first clear the stored flag when usage-stats or overlay permission has been lost, so a revoked
 * permission always reads as stopped or inactive.
 */
package com.privenex.screenshotblocker.server;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.privenex.screenshotblocker.App;
import com.privenex.screenshotblocker.permission.OverlayPermission;
import com.privenex.screenshotblocker.permission.PermissionManager;

public class ServerManager {
    private static String TAG = "ServerManager";

    public static void recover() {
        Intent i = new Intent(App.getContext(), Server.class);
        i.setAction(Server.ACTION_RECOVER);
        startService(App.getContext(), i);
    }

    public static void start() {
        Intent i = new Intent(App.getContext(), Server.class);
        i.setAction(Server.ACTION_START);
        startService(App.getContext(), i);
    }


    public static void stop() {
        Intent i = new Intent(App.getContext(), Server.class);
        i.setAction(Server.ACTION_UNLOAD);
        startService(App.getContext(), i);
    }


    public static void startGlobalActivation() {
        Intent i = new Intent(App.getContext(), Server.class);
        i.setAction(Server.ACTION_START_GLOBAL_ACTIVATION);
        startService(App.getContext(), i);
    }


    public static void stopGlobalActivation() {
        Intent i = new Intent(App.getContext(), Server.class);
        i.setAction(Server.ACTION_STOP_GLOBAL_ACTIVATION);
        startService(App.getContext(), i);
    }


    /**
     * Both permissions are required; if either one is missing, the server counts as unable to run.
     */
    public static boolean hasStartConditions(){
        return PermissionManager.hasUsageStatsPermissionGranted()
                && OverlayPermission.hasOverlayPermissionGranted();
    }

    public static boolean isStarted() {
        if (!hasStartConditions()) {
            if (ServerFlags.i().started()) {
                ServerFlags.i().setStarted(false);
            }
        }

        return ServerFlags.i().started();
    }

    public static boolean isGloballyActivated(){
        if(!hasStartConditions()){
            ServerFlags.i().setGlobalActivation(false);
        }

        return ServerFlags.i().globalActivation();
    }





    /**
     * From API 26 on, a service started this way must call startForeground shortly after it
     * starts, or the platform stops the app. Older versions use a plain start.
     */
    public static void startService(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        }
        else {
            context.startService(intent);
        }
    }
}
