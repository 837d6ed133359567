/*
 * Static helpers that send commands to Server and read its persisted state. Each command builds an
 * explicit intent for Server and sends it through startService, which on Android O and later uses
 * startForegroundService and so relies on Server calling startForeground. isStarted and
 * isGloballyActivated clear the saved flags when the required permissions are missing, before
 * reading them.
 */
package com.privenex.screenshield.server;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.privenex.screenshield.App;
import com.privenex.screenshield.permission.OverlayPermission;
import com.privenex.screenshield.permission.PermissionManager;

public class ServerManager  {
    private static String TAG = ServerManager.class.getSimpleName();

    public static void recover(){
        Intent intent = new Intent(App.getContext(), Server.class);
        intent.setAction(Server.ACTION_RECOVER);
        startService(App.getContext(), intent);
    }
    public static void start(){
        Intent intent = new Intent(App.getContext(), Server.class);
        intent.setAction(Server.ACTION_START);
        startService(App.getContext(), intent);
    }


    /**
     * Sends ACTION_UNLOAD, which Server handles with unloadAction and no receiver.
     */
    public static void stop(){
        Intent intent = new Intent(App.getContext(), Server.class);
        intent.setAction(Server.ACTION_UNLOAD);
        startService(App.getContext(), intent);
    }

    public static void startGlobalActivation(){
        Intent intent = new Intent(App.getContext(), Server.class);
        intent.setAction(Server.ACTION_START_GLOBAL_ACTIVATION);
        startService(App.getContext(), intent);
    }

    public static void stopGlobalActivation(){
        Intent intent = new Intent(App.getContext(), Server.class);
        intent.setAction(Server.ACTION_STOP_GLOBAL_ACTIVATION);
        startService(App.getContext(), intent);
    }


    /**
     * Both the usage-stats and the overlay permission are required.
     */
    public static boolean hasStartConditions(){
        return (PermissionManager.hasUsageStatsPermissionGranted() &&
                OverlayPermission.hasOverlayPermissionGranted());
    }

    /**
     * If a permission was revoked, all three saved flags are cleared, so the method returns false
     * rather than a stale started state.
     */
    public static boolean isStarted() {
        if(!hasStartConditions()){
            App.settings().setServerStarted(false);
            App.settings().setServerActivated(false);
            App.settings().setGlobalActivation(false);
        }
        return App.settings().getServerStarted();
    }

    public static boolean isGloballyActivated() {
        if(!hasStartConditions()){

            App.settings().setGlobalActivation(false);
        }
        return App.settings().getGlobalActivation();
    }

    public static void startService(final Context context, Intent intent){
        // From Android O on, a background app must start a service with startForegroundService.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            context.startForegroundService(intent);
        }
        else{
            context.startService(intent);
        }
    }
}
