/*
 * Checks SettingsHelper's copy of preferences to and from another SharedPreferences file. Export
 * writes the known keys with their types and skips keys it does not know. Import reads each known
 * key by its type from the source and ignores unknown ones.
 */
package com.privenex.taflib.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.privenex.screenshotblocker.App;
import com.privenex.screenshotblocker.AppTestBase;
import com.privenex.screenshotblocker.prefs.SettingsHelper;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PrefsHelperTest extends AppTestBase {

    @Test
    public void exportCopiesTheTypedPrefs() {
        SettingsHelper settings = App.settings();
        settings.setPassword("42");
        settings.setVersionCode(7);
        settings.put("untyped", "x");
        SharedPreferences out = app().getSharedPreferences("out", Context.MODE_PRIVATE);

        settings.exportPrefs(out);
        assertEquals("42", out.getString(SettingsHelper.KEY_PREF_PASSWORD, null));
        assertEquals(7, out.getInt(SettingsHelper.KEY_PREF_VERSION_CODE, 0));
        // The first-time key is written as false although the test never set it.
        assertFalse(out.getBoolean(SettingsHelper.KEY_PREF_FIRST_TIME, true));
        assertFalse(out.contains("untyped"));
    }

    @Test
    public void importReadsEachKeyByItsType() {
        SharedPreferences in = app().getSharedPreferences("in", Context.MODE_PRIVATE);
        in.edit().putString(SettingsHelper.KEY_PREF_THEME, "dark")
                .putBoolean(SettingsHelper.KEY_PREF_APP_UPGRADED, true)
                .putInt(SettingsHelper.KEY_PREF_VERSION_CODE, 9)
                .putString("untyped", "x").commit();
        SettingsHelper settings = App.settings();
        // importPref is called for every key of the source, the unknown one included, and only the
        // typed keys end up in the settings.
        for (String key : in.getAll().keySet()) settings.importPref(key, in);

        assertEquals("dark", settings.getTheme());
        assertTrue(settings.getIsAppUpgraded());
        assertEquals(9, settings.getVersionCode());
        assertFalse(settings.contains("untyped"));
    }
}
