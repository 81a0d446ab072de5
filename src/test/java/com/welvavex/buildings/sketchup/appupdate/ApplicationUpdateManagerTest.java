/*
 * Tests the update checks the home screen starts against the local server, which each test feeds
 * through a temporary file named in a system property. The first test serves an update page of
 * key=value lines and looks for an alert started for result under request code 303: none for the
 * same version, one for a newer version, and none again right after that alert is answered. The
 * second test serves a bare version string as the store page and checks the alert under request
 * code 302, and the activity that result 200 starts. Each test clears its property in a finally
 * block.
 */
package com.welvavex.buildings.sketchup.appupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.welvavex.buildings.sketchup.AppTestCase;
import com.welvavex.buildings.sketchup.ui.HomeScreenActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import localserver.LocalServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

public class ApplicationUpdateManagerTest extends AppTestCase {

    /** The update alert (request 303) the home screen opens on returns to it while the update check has time to end. */
    private static ShadowActivity.IntentForResult alertOnReturn(ActivityController<HomeScreenActivity> home, int returns)
            throws InterruptedException {
        // Each round idles the main looper for 100 ms, then pauses and resumes the home screen so
        // it runs its return path, and drains every activity it started for a result, dropping
        // those with other request codes. With 30 rounds that is about 3 s of looper time.
        for (int i = 0; i < returns; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            ShadowActivity.IntentForResult alert;
            while ((alert = shadowOf(home.pause().resume().get()).getNextStartedActivityForResult()) != null) {
                if (alert.requestCode == 303) return alert;
            }
        }
        // Null means no alert under 303 came within the given rounds.
        return null;
    }

    @Test
    public void equalVersionShowsNoAlertNewerOneAtMostEveryTwoDays() throws Exception {
        LocalServer.start();
        File page = File.createTempFile("update", ".txt");
        String info = "version=5.5.2\nmin_api=23\ndownload_url=https://client.sketchup.com/updates/viewer.apk\n";
        Files.writeString(page.toPath(), info);
        System.setProperty("localserver.update", page.getPath());
        // Registers the process lifecycle owner, so that the home screen's start and stop also
        // raise process-level foreground and background events.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        ActivityController<HomeScreenActivity> home = Robolectric.buildActivity(HomeScreenActivity.class).setup();
        try {
            // The page names version 5.5.2, and 30 rounds must bring no alert.
            assertNull(alertOnReturn(home, 30));

            // The page now names a newer version, two-digit minor; the app comes back from the background.
            Files.writeString(page.toPath(), info.replace("5.5.2", "5.10.0"));
            // Stopping and idling for 1 s puts the process in the background, and start and resume
            // bring it back, so a new check reads the changed page; 5.10.0 is newer than 5.5.2
            // only if the minor parts compare as numbers (10 > 5), not as text.
            home.pause().stop();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            home.start().resume();
            ShadowActivity.IntentForResult alert = alertOnReturn(home, 300);
            assertNotNull(alert);
            // After the alert is answered with result 201, a second alert must not come within the
            // next 30 rounds.
            shadowOf(home.get()).receiveResult(alert.intent, 201, null);
            assertNull(alertOnReturn(home, 30));
        } finally {
            System.clearProperty("localserver.update");
            // To the background, so that the apps of later tests start no check.
            home.pause().stop();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    @Test
    public void theStorePageShowsTheUpdateAlertForANewerVersionOnlyAndItsYesOpensTheStore() throws Exception {
        LocalServer.start();
        File page = File.createTempFile("store", ".txt");
        System.setProperty("localserver.store", page.getPath());
        try {
            Files.writeString(page.toPath(), "5.5.9");
            HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
            // Waits until the checker has logged its VersionActual line, so that the first check
            // has ended before the test asserts that nothing was started.
            waitFor(() -> ShadowLog.getLogsForTag("UpdateChecker").stream().anyMatch(l -> l.msg.startsWith("VersionActual")));
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(shadowOf(home).getNextStartedActivityForResult());

            Files.writeString(page.toPath(), "5.6.0");
            // A new home screen starts a new check, which reads 5.6.0.
            home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
            ShadowActivity shadow = shadowOf(home);
            waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
            ShadowActivity.IntentForResult alert = shadow.getNextStartedActivityForResult();
            assertEquals(302, alert.requestCode);
            shadow.receiveResult(alert.intent, 200, null);
            assertEquals("http://market.android.com/details?id=" + home.getPackageName(), shadow.getNextStartedActivity().getDataString());
        } finally {
            System.clearProperty("localserver.store");
        }
    }
}
