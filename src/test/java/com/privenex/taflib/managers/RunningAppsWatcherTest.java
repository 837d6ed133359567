/*
 * Checks RunningAppsWatcher with a RunningAppsManager whose listener records each reported front
 * package. Each change is reported once even while the watcher keeps refreshing, and a manager
 * built without a Handler can still start and stop.
 */
package com.privenex.taflib.managers;

import android.os.Handler;
import android.os.Looper;

import com.privenex.screenshotblocker.AppTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

public class RunningAppsWatcherTest extends AppTestBase {

    @Test
    public void reportsEachChangeOnce() throws Exception {
        List<String> reported = new ArrayList<>();
        RunningAppsManager.RunningAppsListener listener = reported::add;
        RunningAppsManager manager = new RunningAppsManager(new Handler(Looper.getMainLooper()));
        manager.addListener(listener);
        manager.start();

        bringToFront("com.example.a", 1000);
        RunningAppsWatcher watcher = RunningAppsWatcher.i();
        // setup binds the watcher to the manager, and the 100 ms refresh delay is set before
        // start.
        watcher.setup(manager);
        watcher.setWatcherRefreshDelay(100);
        watcher.start();
        waitFor(() -> reported.size() == 1);
        // Five rounds of 100 ms, one refresh delay each, run several refreshes with the same app
        // in front, and these must add no reports.
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        bringToFront("com.example.b", 2000);
        waitFor(() -> reported.size() == 2);
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }

        assertEquals(List.of("com.example.a", "com.example.b"), reported);
        watcher.release();
    }

    @Test
    public void stopsWithoutAHandler() {
        // A null handler must not make start or stop throw.
        RunningAppsManager manager = new RunningAppsManager(null);
        manager.start();
        manager.stop();
    }
}
