/*
 * Runs Server under Robolectric and checks what it does. It covers the screenshot protector
 * overlay over chosen apps, global protection sparing exceptions, the foreground notification's
 * exit action, stop with a result receiver, exit guarded by a password, and restart by the system.
 * Most tests start the service with an action and wait for ServerFlags to report it started. They
 * then bring apps to the front and wait for the overlay to be attached or removed, since those
 * changes do not happen at once.
 */
package com.privenex.screenshotblocker.server;

import android.app.Notification;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.View;
import android.view.WindowManager;

import com.privenex.screenshotblocker.App;
import com.privenex.screenshotblocker.AppTestBase;
import com.privenex.screenshotblocker.MainActivity;
import com.privenex.screenshotblocker.db.ExceptionAppDB;
import com.privenex.taflib.managers.RunningAppsWatcher;
import com.privenex.screenshotblocker.db.AppEntity;
import com.privenex.screenshotblocker.db.TargetAppDB;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicInteger;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

public class ServerTest extends AppTestBase {

    /**
     * Builds the service with an intent carrying the action and runs create and then one start
     * command with start id 1; later commands use id 2 through withIntent.
     */
    private ServiceController<Server> startServer(String action) {
        Intent intent = new Intent(app(), Server.class).setAction(action);
        return Robolectric.buildService(Server.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void overlayCoversAChosenAppOnly() throws Exception {
        grantPermissions();
        installApp("com.example.bank", "Bank", false);
        installApp("com.example.game", "Game", false);
        TargetAppDB.add(new AppEntity("com.example.bank"));
        Server server = startServer(Server.ACTION_START).get();
        waitFor(() -> ServerFlags.i().started());
        View overlay = server.mScreenshotProtector;

        bringToFront("com.example.bank", 1000);
        waitFor(overlay::isAttachedToWindow);
        int flags = ((WindowManager.LayoutParams) overlay.getLayoutParams()).flags;
        // FLAG_SECURE on the overlay's window is what keeps the covered app out of screenshots.
        assertNotEquals(0, flags & WindowManager.LayoutParams.FLAG_SECURE);

        bringToFront("com.example.game", 2000);
        // With an app in front that is not in TargetAppDB, the overlay is removed again.
        waitFor(() -> !overlay.isAttachedToWindow());
    }

    @Test
    public void globalProtectionSparesTheExceptions() throws Exception {
        grantPermissions();
        installApp("com.example.notes", "Notes", false);
        installApp("com.example.game", "Game", false);
        ExceptionAppDB.add(new AppEntity("com.example.notes"));
        Server server = startServer(Server.ACTION_START_GLOBAL_ACTIVATION).get();
        waitFor(() -> ServerFlags.i().globalActivation());
        View overlay = server.mScreenshotProtector;
        // Global mode needs no targets: the overlay is attached before any app is brought to the
        // front.
        waitFor(overlay::isAttachedToWindow);

        bringToFront("com.example.notes", 1000);
        // An exception app in front detaches the overlay, and any other app attaches it again.
        waitFor(() -> !overlay.isAttachedToWindow());
        bringToFront("com.example.game", 2000);
        waitFor(overlay::isAttachedToWindow);
    }

    @Test
    public void runsInTheForegroundWithItsExitAction() throws Exception {
        ServiceController<Server> controller = startServer(Server.ACTION_START);
        waitFor(() -> ServerFlags.i().started());

        // The first action of the foreground notification is Exit, and its pending intent carries
        // ACTION_STOP_FROM_NOTIFICATION back to the service.
        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        assertEquals("Exit", notification.actions[0].title.toString());
        Intent exit = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        assertEquals(Server.ACTION_STOP_FROM_NOTIFICATION, exit.getAction());

        // no password: the exit action stops the service at once
        controller.withIntent(exit).startCommand(0, 2);
        waitFor(() -> shadowOf(controller.get()).isStoppedBySelf());
        assertFalse(ServerFlags.i().started());
    }

    @Test
    public void stopAnswersItsCallerAndTheServiceEnds() throws Exception {
        // -1 marks that no result has come yet; with a null handler, the ResultReceiver runs
        // onReceiveResult on the thread that sends it.
        AtomicInteger code = new AtomicInteger(-1);
        ResultReceiver receiver = new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                code.set(resultCode);
            }
        };
        ServiceController<Server> controller = startServer(Server.ACTION_START);
        waitFor(() -> ServerFlags.i().started());
        assertTrue(Server.isServiceRunning);

        controller.withIntent(new Intent(app(), Server.class).setAction(Server.ACTION_STOP)
                .putExtra(Server.KEY_RECEIVER, receiver)).startCommand(0, 2);
        waitFor(() -> code.get() != -1);
        // The receiver gets ACTION_CODE_STOP, then the service stops itself, and isServiceRunning
        // is checked as false after destroy.
        assertEquals(Server.ACTION_CODE_STOP, code.get());
        waitFor(() -> shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
        assertFalse(Server.isServiceRunning);
    }

    @Test
    public void exitWithAPasswordAsksForItFirst() throws Exception {
        // With a password set, exit from the notification opens MainActivity with the same action
        // instead of stopping, and the server stays started.
        App.settings().setPassword("1234");
        ServiceController<Server> controller = startServer(Server.ACTION_START);
        waitFor(() -> ServerFlags.i().started());

        controller.withIntent(new Intent(app(), Server.class).setAction(Server.ACTION_STOP_FROM_NOTIFICATION)).startCommand(0, 2);
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent opened = shadowOf(app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(Server.ACTION_STOP_FROM_NOTIFICATION, opened.getAction());
        assertTrue(ServerFlags.i().started());
    }

    @Test
    public void restartedByTheSystemRestoresItsState() throws Exception {
        ServerFlags.i().setStarted(true);
        // A null intent, as a system restart passes, with started already true in the flags,
        // brings back the started state and the running-apps watcher.
        ServiceController<Server> controller = Robolectric.buildService(Server.class, null).create();
        controller.get().onStartCommand(null, 0, 1);
        waitFor(() -> ServerFlags.i().started() && RunningAppsWatcher.i().isRunning());
    }

    @Test
    public void bootAndUpdateRecoverTheService() {
        // Without permissions the package-replaced broadcast starts nothing; with them, both the
        // boot and the update broadcasts start the service with ACTION_RECOVER.
        app().sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app().getPackageName()));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app()).getNextStartedService());

        grantPermissions();
        for (String action : new String[]{Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_MY_PACKAGE_REPLACED}) {
            app().sendBroadcast(new Intent(action).setPackage(app().getPackageName()));
            ShadowLooper.idleMainLooper();
            Intent started = shadowOf(app()).getNextStartedService();
            assertEquals(Server.ACTION_RECOVER, started.getAction());
        }
    }
}
