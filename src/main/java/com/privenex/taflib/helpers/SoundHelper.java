/*
 * Plays the device's default notification sound once through a Ringtone, printing the stack trace
 * of any exception instead of throwing it.
 */
package com.privenex.taflib.helpers;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

public class SoundHelper {
    public static String TAG = "SoundHelper";


    public static void beep(Context context) {
        try {



            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(context, notification);
            r.play();

        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }
}
