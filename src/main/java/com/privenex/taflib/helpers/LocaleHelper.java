package com.privenex.taflib.helpers;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class LocaleHelper {
    public static String TAG = "LocaleHelper";

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Makes language the default locale and applies it to the application's resources,
     * so that strings read through the application context follow it.
     */
    public static void setLocale(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Resources res = context.getApplicationContext().getResources();
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }
}
