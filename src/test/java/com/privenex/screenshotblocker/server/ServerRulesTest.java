/*
 * Checks the rules between ServerFlags values and the Server's ACTION_RECOVER path. Activated,
 * global activation and resumed read false until started is set, and resumed turns false again
 * once paused. reset keeps a copy in savedFlags before clearing the live values. Recovery brings
 * back global protection when the flags say it was on, and stops the service when it was not
 * started.
 */
package com.privenex.screenshotblocker.server;

import android.content.Intent;

import com.privenex.screenshotblocker.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ServerRulesTest extends AppTestBase {

    @Test
    public void flagsDependOnEachOther() {
        ServerFlags flags = ServerFlags.i();
        flags.setActivated(true);
        flags.setGlobalActivation(true);
        assertFalse(flags.activated());
        assertFalse(flags.globalActivation());
        assertFalse(flags.resumed());

        // Setting started reveals the global activation set earlier, so the values were stored
        // before start and not dropped.
        flags.setStarted(true);
        assertTrue(flags.globalActivation());
        assertTrue(flags.resumed());
        flags.setPaused(true);
        assertFalse(flags.resumed());
    }

    @Test
    public void resetSavesTheStateAndClearsIt() {
        ServerFlags flags = ServerFlags.i();
        flags.setStarted(true);
        flags.setActivated(true);
        flags.setGlobalActivation(true);
        flags.reset();

        assertTrue(flags.savedFlags().started);
        assertTrue(flags.savedFlags().globalActivation);
        assertFalse(flags.started());
        // The key reads false even with true as the default, so reset writes false rather than
        // removing the key.
        assertFalse(flags.getBoolean(ServerFlags.KEY_FLAG_SERVER_GLOBAL_ACTIVATION, true));
    }

    /**
     * Starts Server with ACTION_RECOVER through create and one start command, and returns the
     * instance so callers can check it stopped itself.
     */
    private Server recover() {
        ServiceController<Server> controller = Robolectric.buildService(Server.class,
                new Intent().setAction(Server.ACTION_RECOVER)).create().startCommand(0, 1);
        return controller.get();
    }

    @Test
    public void recoverRestoresGlobalProtection() throws Exception {
        ServerFlags.i().setStarted(true);
        ServerFlags.i().setActivated(true);
        ServerFlags.i().setGlobalActivation(true);
        recover();
        waitFor(() -> ServerFlags.i().globalActivation());
    }

    @Test
    public void recoverOfAStoppedServerStopsIt() throws Exception {
        Server server = recover();
        waitFor(() -> shadowOf(server).isStoppedBySelf());
        assertFalse(ServerFlags.i().started());
    }
}
