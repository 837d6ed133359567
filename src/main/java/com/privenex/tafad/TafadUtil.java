/*
 * Static helpers: a connectivity check that reads the active network from the system connectivity
 * service, and an MD5 hex digest of a string. Each logs a caught exception through LogHelper and
 * falls back to a default, false or null.
 */
package com.privenex.tafad;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.privenex.taflib.helpers.LogHelper;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class TafadUtil {

    public static String TAG = "TafadUtil";

    public static boolean isOnline(Context context) {
        try {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService (Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            // From API 28 on, only a connected network counts as online. Older releases also
            // accept a network that is still connecting.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return (networkInfo != null && networkInfo.isConnected());
            }
            else{
                return (networkInfo != null && networkInfo.isConnectedOrConnecting());
            }



        } catch (Exception e) {
            LogHelper.logx(e);
        }
        return false;
    }

    /**
     * Hashes the string's bytes in the platform default charset. A null argument throws, because
     * only NoSuchAlgorithmException is caught.
     */
    public static String md5(final String s) {
        final String MD5 = "MD5";
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance(MD5);
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // OR-ing in 0x100 always yields three hex characters, so substring(1, 3) keeps
                // exactly two digits, with a leading zero kept. For byte 0x0A: 0x10A gives "10a",
                // kept as "0a". The 16 digest bytes give a 32-character string.
                String h = Integer.toHexString(0xFF & messageDigest[i] | 0x100);
                hexString.append(h.substring(1, 3));
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            LogHelper.logx(e);
        }
        return null;
    }


}
