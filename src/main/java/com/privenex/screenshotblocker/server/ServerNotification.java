/*
 * Builds the ongoing notification that the Server service shows while it runs. buildNotification
 * first makes sure the minimum-importance channel exists on API 26 and later. It then assembles a
 * quiet notification whose tap reopens MainActivity and whose single action sends
 * ACTION_STOP_FROM_NOTIFICATION back to Server. The exit icon is chosen by sampling the status bar
 * brightness, so it contrasts with the background. updateNotification and cancelAll post or clear
 * notifications through the system NotificationManager.
 */
package com.privenex.screenshotblocker.server;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.privenex.screenshotblocker.App;
import com.privenex.screenshotblocker.MainActivity;
import com.privenex.screenshotblocker.R;
import com.privenex.screenshotblocker.utils.NotifyUtil;
import com.privenex.taflib.helpers.LogHelper;

public class ServerNotification {
    public static String TAG = ServerNotification.class.getSimpleName();

    /**
     * Chosen once, when the class loads, from the clock, so it lies in 0..9999 and changes between
     * process starts; for example, a clock reading of 123456789 ms gives 6789.
     */
    public static final int NOTIFICATION_ID = (int) (System.currentTimeMillis() % 10000);
    /**
     * Base for PendingIntent request codes: the content intent uses 1002, while the exit action
     * below uses 0.
     */
    static int REQUEST_CODE_BASE = 1000;

    @RequiresApi(26)
    private static void createChannel() {
        Context context = App.getContext();
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The channel is created only once. The id string must match the one given to
        // NotificationCompat.Builder in buildNotification, or the notification would not attach to
        // this channel.
        NotificationChannel mChannel = mNotificationManager.getNotificationChannel("my_channel_01");

        if (mChannel != null) {
            return;
        }

        String name = context.getResources().getString(R.string.app_name);
        // Minimum importance keeps the notification collapsed and silent; badge, lights and
        // vibration are also switched off below.
        int importance = NotificationManager.IMPORTANCE_MIN;

        mChannel = new NotificationChannel("my_channel_01", name, importance);

        mChannel.setShowBadge(false);
        mChannel.enableLights(false);
        mChannel.enableVibration(false);

        mNotificationManager.createNotificationChannel(mChannel);
    }


    public static Notification buildNotification(Context ctx) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel();
        }

        int drawable;
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            drawable =  R.mipmap.ic_launcher;
        }
        else {
            drawable = R.drawable.ic_notif_app_icon;
        }

        Intent intent = new Intent(App.getContext(), MainActivity.class);

        // CLEAR_TOP together with SINGLE_TOP brings an existing MainActivity to the front instead
        // of stacking a new copy on top of it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // FLAG_UPDATE_CURRENT keeps a single PendingIntent for request code 1002 and refreshes its
        // intent on every build.
        PendingIntent pendingIntent = PendingIntent.getActivity(App.getContext(),
                REQUEST_CODE_BASE + 2,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(App.getContext(), "my_channel_01")
                        .setPriority(Notification.PRIORITY_MIN)
                        .setSmallIcon(drawable)
                        .setContentIntent(pendingIntent)
                        .setContentTitle(App.getContext().getResources().getString(R.string.app_name))
                        .setColor(ContextCompat.getColor(ctx, R.color.lightTheme_accent))
                        .setAutoCancel(false);

        // add action  buttons
        setupListeners(ctx, builder, Server.class);

        return builder.build();
    }


    public static void cancelAll(Context ctx) {
        NotificationManager notificationManager =
                (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }


    public static void updateNotification(Context ctx, int flagId, Notification notification) {
        NotificationManager notificationManager =
                (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting with an id that is already shown replaces that notification in place instead of
        // adding a second one.
        notificationManager.notify(flagId, notification);
    }


    private static void setupListeners(Context ctx, NotificationCompat.Builder builder,
                                       Class serviceClass) {
        int drawable;
        boolean isDark = useDarkThemeNotification(ctx);

        LogHelper.log("useDarkThemeNotification : " + isDark);

        if (isDark) {
            drawable = R.drawable.ic_notif_exit_dark;
        } else {
            drawable = R.drawable.ic_notif_exit_light;
        }

        Intent intent = new Intent(ctx, serviceClass);
        intent.setAction(Server.ACTION_STOP_FROM_NOTIFICATION);

        PendingIntent piExit;
        // On API 26 and later, the exit intent must start Server as a foreground service, matching
        // how ServerManager starts it. FLAG_CANCEL_CURRENT drops any earlier exit PendingIntent
        // with request code 0 before a new one is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
             piExit = PendingIntent.getForegroundService
                    (ctx, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        }else{
            piExit = PendingIntent.getService
                    (ctx, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        }


        builder.addAction(
                drawable,
                ctx.getResources().getString(R.string.notif_exit),
                piExit);
    }


    /**
     * Returns true when dark exit icons should be used. With no reading, it falls back to dark
     * only before Lollipop. Otherwise a status bar lightness above 125 counts as light: 200 gives
     * dark icons and 40 gives light ones. Any failure while sampling is logged and the fallback is
     * kept.
     */
    private static boolean useDarkThemeNotification(Context context) {
        // defaults to dark only on pre-Lollipop
        boolean result = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;

        try {
            int color = NotifyUtil.getStatusBarBackgroundLightValue(context);

            // a light status bar background gets dark icons
            result = color > 125;

        } catch (Exception e) {
            LogHelper.logx(e);
        }

        return result;
    }
}
