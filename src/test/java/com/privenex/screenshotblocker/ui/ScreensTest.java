/*
 * Walks the secondary screens. It covers the about fragment reached from the menu, and the
 * settings screen changing theme and language both for itself and for MainActivity when that comes
 * back. It also checks the saved language applied again by App.onCreate, and the lock screen that
 * guards exit from the notification. Activities are driven through ActivityController, so a
 * stopped MainActivity can be restarted after the settings change in FragmentWrapperActivity.
 */
package com.privenex.screenshotblocker.ui;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.preference.ListPreference;

import com.privenex.screenshotblocker.App;
import com.privenex.screenshotblocker.AppTestBase;
import com.privenex.screenshotblocker.MainActivity;
import com.privenex.screenshotblocker.R;
import com.privenex.screenshotblocker.main.MainFragment;
import com.privenex.screenshotblocker.prefs.SettingsFragment;
import com.privenex.screenshotblocker.server.Server;
import com.privenex.screenshotblocker.ui.listDialog.DefaultListDialog;
import com.privenex.taflib.helpers.ThemeHelper;
import com.privenex.taflib.ui.windows.WebDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScreensTest extends AppTestBase {

    @Test
    public void aboutScreenFromTheMenu() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The about fragment replaces the main one in R.id.content, and back returns to
        // MainFragment with the free app name in the toolbar.
        shadowOf(activity).clickMenuItem(R.id.action_about);
        ShadowLooper.idleMainLooper();

        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.content);
        assertTrue(shown instanceof AboutFragment);
        assertEquals("v1.0", ((TextView) activity.findViewById(R.id.tv_version)).getText().toString());
        activity.findViewById(R.id.show_legal_notices).performClick();
        ShadowLooper.idleMainLooper();
        // Legal notices open as a WebDialog, found by its tag.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(WebDialog.TAG));
        activity.findViewById(R.id.rate).performClick();
        // no store app here: the store's web page
        assertEquals("https://play.google.com/store/apps/details?id=" + activity.getPackageName(),
                shadowOf(app()).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.upgrade).performClick();
        // The upgrade button leaves App.isPro false in this setup.
        assertFalse(App.isPro());

        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof MainFragment);
        assertEquals(activity.getString(R.string.app_name_free), ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
    }

    @Test
    public void settingsChangeTheThemeAndLanguageOfTheScreens() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(main.get()).clickMenuItem(R.id.action_settings);
        // Settings open in another activity, whose intent is taken and replayed into
        // FragmentWrapperActivity, while main is paused and stopped as if covered by it.
        Intent opened = shadowOf(main.get()).getNextStartedActivity();
        main.pause().stop();

        ActivityController<FragmentWrapperActivity> wrapper = Robolectric.buildActivity(FragmentWrapperActivity.class, opened).setup();
        SettingsFragment settings = (SettingsFragment) wrapper.get().getSupportFragmentManager().findFragmentById(R.id.content);
        assertNotNull(settings.findPreference("prefLanguage"));
        assertNotNull(settings.findPreference("prefPassword"));
        ((ListPreference) settings.findPreference("prefTheme")).setValue("dark");
        ShadowLooper.idleMainLooper();
        assertEquals("dark", App.settings().getTheme());
        assertDarkTheme(wrapper.get());
        // The settings fragment is looked up again after the theme change rather than reusing the
        // earlier reference.
        settings = (SettingsFragment) wrapper.get().getSupportFragmentManager().findFragmentById(R.id.content);
        ((ListPreference) settings.findPreference("prefLanguage")).setValue("fr");
        ShadowLooper.idleMainLooper();

        // Restarting the stopped MainActivity shows the dark theme and the French strings chosen
        // while it was hidden.
        main.restart().start().resume();
        ShadowLooper.idleMainLooper();
        assertDarkTheme(main.get());
        assertEquals("Activer la protection", ((TextView) main.get().findViewById(R.id.start_server)).getText().toString());
        assertEquals("Bloqueur de captures", ((Toolbar) main.get().findViewById(R.id.toolbar)).getTitle().toString());
        // the add dialog's title is read through the application context
        main.get().findViewById(R.id.add).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Choisir des applis", ((DefaultListDialog) main.get().getSupportFragmentManager().getFragments().get(1)).getTitle());
    }

    @Test
    public void theChosenLanguageHoldsAfterANewStart() {
        App.settings().setLanguage("fr");
        ((App) app()).onCreate();
        assertEquals("Quitter", app().getString(R.string.notif_exit));
    }

    private void assertDarkTheme(Activity activity) {
        // Compares the theme's icon tint attribute with the dark theme color, which shows that the
        // dark theme is in use.
        assertEquals(activity.getColor(R.color.darkTheme_icon), ThemeHelper.getColor(activity, R.attr.myIconTint));
    }

    @Test
    public void exitFromTheNotificationNeedsThePassword() {
        App.settings().setPassword("12");
        Intent exit = new Intent(app(), MainActivity.class).setAction(Server.ACTION_STOP_FROM_NOTIFICATION);
        // With a password set, this intent makes MainActivity start LockActivity for a result
        // instead of stopping the server.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, exit).setup().get();
        ShadowActivity.IntentForResult lockIntent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LockActivity.class.getName(), lockIntent.intent.getComponent().getClassName());

        LockActivity lock = Robolectric.buildActivity(LockActivity.class, lockIntent.intent).setup().get();
        GridView keypad = lock.findViewById(R.id.keypad);
        // The key at position 8 alone is rejected with a toast and the lock stays open; after
        // backspace removes it, positions 0 and 1 enter the password 12.
        keypad.getAdapter().getView(8, null, keypad).performClick();
        lock.findViewById(R.id.validate).performClick();
        assertEquals(lock.getString(R.string.msg_error_wrongPassword), ShadowToast.getTextOfLatestToast());
        assertFalse(lock.isFinishing());

        lock.findViewById(R.id.backspace).performClick();
        keypad.getAdapter().getView(0, null, keypad).performClick();
        keypad.getAdapter().getView(1, null, keypad).performClick();
        lock.findViewById(R.id.validate).performClick();
        assertTrue(lock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());

        // Passing RESULT_OK back to MainActivity makes it start Server with ACTION_UNLOAD.
        shadowOf(activity).receiveResult(lockIntent.intent, shadowOf(lock).getResultCode(), shadowOf(lock).getResultIntent());
        assertEquals(Server.ACTION_UNLOAD, shadowOf(app()).getNextStartedService().getAction());
    }
}
