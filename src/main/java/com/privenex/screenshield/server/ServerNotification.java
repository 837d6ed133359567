/*
 * Builds the ongoing notification shown for the Server service, and cancels the app's
 * notifications. buildNotification first makes sure the notification channel exists on Android O
 * and later. It then assembles a minimum-priority notification whose tap reopens MainActivity.
 * setupListeners adds an exit action that sends Server.ACTION_STOP_FROM_NOTIFICATION to Server.
 * useDarkThemeNotification picks the exit icon variant from the measured status bar lightness.
 */
package com.privenex.screenshield.server;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.privenex.screenshield.App;
import com.privenex.screenshield.MainActivity;
import com.privenex.screenshield.utils.NotifyUtil;
import com.privenex.screenshotblocker.R;
import com.privenex.taflib.helpers.LogHelper;

public class ServerNotification {
    public static String TAG = ServerNotification.class.getSimpleName();

    /**
     * Fixed once when the class loads, from the last four digits of the clock, so it lies in
     * 0..9999 and changes between process starts; a time ending in 123456 gives 3456.
     */
    public static final int NOTIFICATION_ID = (int) (System.currentTimeMillis() %10000);

    /**
     * Base for PendingIntent request codes. The open intent uses 1002, which keeps it apart from
     * the exit intent's request code 0.
     */
    static int REQUEST_CODE_BASE = 1000;


    @RequiresApi(api = Build.VERSION_CODES.O)
    private static void createChannel() {
        final Context context = App.getContext();

        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        String id = "my_channel_01";
        // The user-visible name of the channel.
        CharSequence name = context.getResources().getString(R.string.app_name);

        // Minimum importance, with no badge, lights or vibration, keeps the ongoing notification
        // as quiet as the platform allows.
        int importance = NotificationManager.IMPORTANCE_MIN;

        NotificationChannel mChannel = mNotificationManager.getNotificationChannel(id);

        if (mChannel == null) {
            mChannel = new NotificationChannel("my_channel_01", name, importance);
            mChannel.setShowBadge(false);
            mChannel.enableLights(false);
            mChannel.enableVibration(false);

            mNotificationManager.createNotificationChannel(mChannel);
        }
    }

    public static Notification buildNotification(Context context, int id, String intentAction, Class notifClass, Class serviceClass, int pendingIntentType, int priority){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel();
        }


        int iconId = R.mipmap.ic_launcher;
        // From API 21 a dedicated notification icon is used; older versions fall back to the
        // launcher mipmap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            iconId = R.drawable.ic_notif_app_icon;

        Intent openIntent = new Intent(App.getContext(), MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward instead of stacking a
        // new one on top.
        openIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // FLAG_UPDATE_CURRENT keeps a single PendingIntent for request code 1002 and refreshes its
        // contents on every build.
        PendingIntent openPendingIntent = PendingIntent.getActivity(App.getContext(),REQUEST_CODE_BASE + 2,openIntent,PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notifBuilder =
                new NotificationCompat.Builder(App.getContext(), "my_channel_01")
                        .setPriority(Notification.PRIORITY_MIN)
                        .setSmallIcon(iconId)
                        .setContentIntent(openPendingIntent)
                        .setContentTitle(App.getContext().getResources().getString(R.string.app_name))
                        .setColor(ContextCompat.getColor(context, R.color.lightTheme_accent))
                        .setAutoCancel(false);

        ServerNotification.setupListeners(context, notifBuilder, Server.class);

        return notifBuilder.build();
    }

    public static void cancelNotification(Context context) {
        NotificationManager nMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancelAll();
    }

    public static void cancelAll(Context context) {
        NotificationManager nMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancelAll();
    }

    private static void setupListeners(Context context, NotificationCompat.Builder notifBuilder, Class notifClass) {

        boolean useDarkIcon = useDarkThemeNotification(context);

        LogHelper.log("useDarkThemeNotification : " + useDarkIcon);

        // A light status bar gets the dark exit icon, and a dark bar gets the light one.
        int exitIcon = useDarkIcon ? R.drawable.ic_notif_exit_dark : R.drawable.ic_notif_exit_light;

        Intent exitIntent;

        exitIntent= new Intent(context, notifClass);
        exitIntent.setAction(Server.ACTION_STOP_FROM_NOTIFICATION);

        // Create the PendingIntent
        PendingIntent exitPendingIntent;

        // Before O the exit intent starts Server through getService; from O on
        // getForegroundService is used, in line with the platform's limits on starting services
        // from the background. FLAG_CANCEL_CURRENT replaces any earlier exit PendingIntent with
        // request code 0.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            exitPendingIntent = PendingIntent.getService(
                    context, 0, exitIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        }
        else{
            exitPendingIntent = PendingIntent.getForegroundService(
                    context, 0, exitIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        }


        notifBuilder.addAction(exitIcon, context.getResources().getString(R.string.notif_exit), exitPendingIntent);
    }

    /**
     * Returns false (light icon) when the status bar lightness is 125 or less, and true above
     * that; 80 gives false and 200 gives true. If reading the lightness throws, the result is true
     * below API 21 and false from 21 on.
     */
    private static boolean useDarkThemeNotification(Context context){
        boolean useDark = true;
        // used when the status bar lightness can't be read
        boolean fallback = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
        int lightnessThreshold = 125;
        try{
            int lightness = NotifyUtil.getStatusBarBackgroundLightValue(context);
            if(lightness <= lightnessThreshold){
                useDark = false;
            }
        }
        catch (Exception ex){
            LogHelper.logx(ex);
            useDark = fallback;
        }

        return useDark;
    }

}
