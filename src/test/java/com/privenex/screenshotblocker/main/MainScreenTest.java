/*
 * Drives MainActivity under Robolectric through its main screen: choosing apps in the add dialog,
 * toggling and removing rows, editing exceptions while global protection is on, the free-version
 * limits and the start switch's permission checks. Each test first seeds TargetAppDB,
 * ExceptionAppDB, ServerFlags or the settings, then builds the activity. It then acts on views and
 * checks the stores, the dialogs shown and the intents started. Dialogs and fragments are reached
 * through ShadowDialog and the fragment manager. The main looper is idled after clicks whose
 * effect is posted rather than run at once.
 */
package com.privenex.screenshotblocker.main;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.os.Process;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.privenex.screenshotblocker.App;
import com.privenex.screenshotblocker.AppTestBase;
import com.privenex.screenshotblocker.MainActivity;
import com.privenex.screenshotblocker.R;
import com.privenex.screenshotblocker.db.AppEntity;
import com.privenex.screenshotblocker.db.ExceptionAppDB;
import com.privenex.screenshotblocker.db.TargetAppDB;
import com.privenex.screenshotblocker.pro.ProConfig;
import com.privenex.screenshotblocker.server.Server;
import com.privenex.screenshotblocker.server.ServerFlags;
import com.privenex.screenshotblocker.ui.listDialog.DefaultListDialog;
import com.privenex.screenshotblocker.ui.listDialog.Entry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTestBase {

    @Test
    public void addAppsThroughTheDialog() throws Exception {
        installApp("com.example.zed", "Zed", false);
        installApp("com.example.alpha", "Alpha", false);
        installApp("com.example.listed", "Listed", false);
        // The true flag puts Clock under the System apps header in the dialog below.
        installApp("com.android.clock", "Clock", true);
        // Listed is already a target, and the expected titles show that the dialog leaves it out.
        TargetAppDB.add(new AppEntity("com.example.listed"));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.add).performClick();
        ShadowLooper.idleMainLooper();
        // Index 1 is the add dialog, because the main fragment sits at index 0, as
        // freeVersionLimitsAppsAndGlobalProtection reads it.
        DefaultListDialog dialog = (DefaultListDialog) activity.getSupportFragmentManager().getFragments().get(1);
        ListView list = dialog.getDialog().findViewById(R.id.lv_list);
        // The adapter is filled after the dialog shows, so the test waits until it has entries
        // before reading them.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);

        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((Entry) list.getAdapter().getItem(i)).getTitle());
        }
        // Headers are entries too, and user apps come sorted by label, Alpha before Zed, ahead of
        // the system apps.
        assertEquals(List.of("User apps", "Alpha", "Zed", "System apps", "Clock"), titles);

        // Positions 1 and 4 are Alpha and Clock in the titles above, while the headers at 0 and 3
        // are left alone.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        list.performItemClick(list.getAdapter().getView(4, null, list), 4, 0);
        ((AlertDialog) dialog.getDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        RecyclerView rows = activity.findViewById(R.id.list);
        // Three rows: the already listed app plus the two picked ones, while Zed stays out.
        waitFor(() -> rows.getAdapter().getItemCount() == 3);

        assertTrue(TargetAppDB.exists("com.example.alpha"));
        assertTrue(TargetAppDB.exists("com.android.clock"));
        assertFalse(TargetAppDB.exists("com.example.zed"));
    }

    /**
     * Waits until the adapter holds the given number of rows, then measures and lays the list out
     * at 480 by 800 so that getChildAt returns row views to click; without a layout pass the
     * RecyclerView has no children.
     */
    private RecyclerView showList(MainActivity activity, int rows) throws Exception {
        RecyclerView list = activity.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getItemCount() == rows);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list;
    }

    @Test
    public void toggleAndRemoveAListedApp() throws Exception {
        installApp("com.example.alpha", "Alpha", false);
        TargetAppDB.add(new AppEntity("com.example.alpha"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = showList(activity, 1);

        // A click on the row turns the app off, and a click on its state icon turns it back on.
        list.getChildAt(0).performClick();
        assertFalse(TargetAppDB.getOneByPackage("com.example.alpha").getEnabled());
        list.getChildAt(0).findViewById(R.id.state_icon).performClick();
        assertTrue(TargetAppDB.getOneByPackage("com.example.alpha").getEnabled());

        // A long click opens a menu dialog whose first item removes the app from both the store
        // and the list.
        list.getChildAt(0).performLongClick();
        ShadowLooper.idleMainLooper();
        android.app.AlertDialog menu = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = menu.getListView();
        items.performItemClick(items.getChildAt(0), 0, 0);
        assertFalse(TargetAppDB.exists("com.example.alpha"));
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void globalModeListEditsTheExceptions() throws Exception {
        installApp("com.example.notes", "Notes", false);
        TargetAppDB.add(new AppEntity("com.example.bank"));
        ExceptionAppDB.add(new AppEntity("com.example.notes"));
        grantPermissions();
        // With the server started, activated and in global mode, the list shows exceptions instead
        // of targets.
        ServerFlags.i().setStarted(true);
        ServerFlags.i().setActivated(true);
        ServerFlags.i().setGlobalActivation(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // One row although both stores hold an entry: only the Notes exception is listed, so the
        // clicks below act on it.
        RecyclerView list = showList(activity, 1);

        list.getChildAt(0).performClick();
        assertFalse(ExceptionAppDB.getOneByPackage("com.example.notes").getEnabled());
        // The row click leaves the bank target untouched.
        assertTrue(TargetAppDB.getOneByPackage("com.example.bank").getEnabled());

        list.getChildAt(0).performLongClick();
        ShadowLooper.idleMainLooper();
        ListView items = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(items.getChildAt(0), 0, 0);
        assertFalse(ExceptionAppDB.exists("com.example.notes"));
        assertTrue(TargetAppDB.exists("com.example.bank"));
    }

    @Test
    public void enablingPastTheFreeLimitIsRefused() throws Exception {
        installApp("com.example.off", "Off", false);
        AppEntity off = new AppEntity("com.example.off");
        off.setEnabled(false);
        TargetAppDB.add(off);
        // Fills the free quota with enabled apps on top of the disabled one, so enabling it would
        // go past RESTRICTION_MAX_APPS.
        for (int i = 0; i < ProConfig.RESTRICTION_MAX_APPS; i++) TargetAppDB.add(new AppEntity("com.example.app" + i));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = showList(activity, ProConfig.RESTRICTION_MAX_APPS + 1);

        // the disabled app is listed last
        list.findViewHolderForAdapterPosition(ProConfig.RESTRICTION_MAX_APPS).itemView.performClick();
        assertFalse(TargetAppDB.getOneByPackage("com.example.off").getEnabled());
        // The enable is refused: the app stays off and a dialog is shown instead.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void startSwitchNeedsBothPermissions() {
        AppOpsManager appOps = (AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE);
        // Usage stats access is set to ignored, so one of the two permissions is missing.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                app().getPackageName(), AppOpsManager.MODE_IGNORED);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SwitchCompat start = activity.findViewById(R.id.start_server);

        // The click is refused: the switch stays unchecked and a dialog shows, whose positive
        // button opens the usage access settings and starts no service.
        start.performClick();
        assertFalse(start.isChecked());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(app()).getNextStartedService());

        // Once grantPermissions has run, the same click starts Server with ACTION_START.
        grantPermissions();
        start.performClick();
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(Server.ACTION_START, started.getAction());
    }

    @Test
    public void freeVersionLimitsAppsAndGlobalProtection() throws Exception {
        // Exactly RESTRICTION_MAX_APPS targets, so any further add goes past the free limit.
        for (int i = 0; i < ProConfig.RESTRICTION_MAX_APPS; i++) TargetAppDB.add(new AppEntity("com.example.app" + i));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainFragment fragment = (MainFragment) activity.getSupportFragmentManager().getFragments().get(0);

        // addApp returns false, stores nothing and shows the pro-feature dialog.
        assertFalse(fragment.addApp("com.example.more"));
        assertFalse(TargetAppDB.exists("com.example.more"));
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle);
        assertEquals(activity.getString(R.string.pro_proFeatureDialog_title), title.getText().toString());

        grantPermissions();
        SwitchCompat global = activity.findViewById(R.id.global_activation);
        // Global activation is a pro feature: even with permissions granted, the switch stays off
        // and no service starts.
        global.performClick();
        assertFalse(global.isChecked());
        assertNull(shadowOf(app()).getNextStartedService());

        // the upgrade button of the dialog asks the billing client, which has no store here
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // With no purchase made, the pro state stays off.
        assertFalse(App.isPro());
    }

    @Test
    public void proVersionAddsExceptionsInGlobalMode() throws Exception {
        for (int i = 0; i < ProConfig.RESTRICTION_MAX_APPS; i++) TargetAppDB.add(new AppEntity("com.example.app" + i));
        // With the upgraded flag set before the activity is built, the same add beyond the limit
        // succeeds.
        App.settings().setIsAppUpgraded(true);
        assertTrue(fragmentOfStartedApp().addApp("com.example.more"));
        assertTrue(TargetAppDB.exists("com.example.more"));

        grantPermissions();
        ServerFlags.i().setStarted(true);
        ServerFlags.i().setActivated(true);
        ServerFlags.i().setGlobalActivation(true);
        // In global mode addApp writes to ExceptionAppDB and not to TargetAppDB, so Notes becomes
        // an exception.
        assertTrue(fragmentOfStartedApp().addApp("com.example.notes"));
        assertTrue(ExceptionAppDB.exists("com.example.notes"));
        assertFalse(TargetAppDB.exists("com.example.notes"));
    }

    @Test
    public void addButtonHidesOnScrollDownAndComesBackOnScrollUp() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View add = activity.findViewById(R.id.add);
        CoordinatorLayout layout = (CoordinatorLayout) add.getParent();
        View list = activity.findViewById(R.id.list);

        // A 40 pixel downward scroll hides the add button and -40 brings it back; the test waits
        // for each change rather than checking at once.
        scroll(layout, list, 40);
        waitFor(() -> add.getVisibility() != View.VISIBLE);
        scroll(layout, list, -40);
        waitFor(() -> add.getVisibility() == View.VISIBLE);
    }

    /** One nested scroll of the list, as a finger drag sends it to the layout. */
    private static void scroll(CoordinatorLayout layout, View list, int dy) {
        // The start, accept, scroll, stop order follows a touch nested scroll, and
        // CoordinatorLayout passes onNestedScroll only to behaviours that accepted the start.
        layout.onStartNestedScroll(list, list, ViewCompat.SCROLL_AXIS_VERTICAL, ViewCompat.TYPE_TOUCH);
        layout.onNestedScrollAccepted(list, list, ViewCompat.SCROLL_AXIS_VERTICAL, ViewCompat.TYPE_TOUCH);
        layout.onNestedScroll(list, 0, dy, 0, 0, ViewCompat.TYPE_TOUCH);
        layout.onStopNestedScroll(list, ViewCompat.TYPE_TOUCH);
    }

    /**
     * Builds and sets up a new MainActivity on each call and returns its MainFragment, the first
     * fragment of the manager, so callers get a screen that reads the flags and settings they just
     * changed.
     */
    private MainFragment fragmentOfStartedApp() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return (MainFragment) activity.getSupportFragmentManager().getFragments().get(0);
    }
}
