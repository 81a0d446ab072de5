/*
 * Checks the analytics events sent when a model is opened from the home grid. The nested shadow
 * replaces FirebaseAnalytics.logEvent and keeps each event as one string in a static list; the
 * test walks from the splash screen to the home screen to the model viewer, and clears the list
 * once the home screen has settled, so that only events from opening the model are counted.
 */
package com.welvavex.buildings.sketchup.common;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.widget.GridView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.welvavex.buildings.sketchup.AppTestCase;
import com.welvavex.buildings.sketchup.R;
import com.welvavex.buildings.sketchup.ui.HomeScreenActivity;
import com.welvavex.buildings.sketchup.ui.ModelViewerActivity;
import com.welvavex.buildings.sketchup.ui.SplashActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

public class AnalyticsTest extends AppTestCase {

    /** The events the app hands to Firebase Analytics (shadow for all tests, robolectric.properties). */
    @Implements(FirebaseAnalytics.class)
    public static class FirebaseEvents {
        /**
         * Static, so it keeps events across tests in the process; the test clears it before it
         * acts.
         */
        public static final List<String> logged = new ArrayList<>();

        @Implementation
        protected void logEvent(String name, Bundle params) {
            // An event whose params carry an action string is stored as "name: action", any other
            // as its bare name; for example, MODEL_OPERATIONS with action "Model Launch" gives
            // "MODEL_OPERATIONS: Model Launch".
            logged.add(params == null || params.getString("action") == null ? name : name + ": " + params.getString("action"));
        }
    }

    /**
     * Each round sleeps 10 ms for background work and runs 100 ms of the main looper, so idle(5)
     * covers about 0.5 s of looper time.
     */
    private static void idle(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void openingAModelSendsItsEvents() throws Exception {
        Activity home = Robolectric.buildActivity(HomeScreenActivity.class,
                started(Robolectric.buildActivity(SplashActivity.class).setup().get())).setup().get();
        idle(5);
        FirebaseEvents.logged.clear();
        ((GridView) home.findViewById(R.id.gv_home)).getChildAt(0).findViewById(R.id.iv_ModelThumbnail).performClick();
        Robolectric.buildActivity(ModelViewerActivity.class, started(home)).setup();
        idle(10);

        // containsAll lets other events be logged as well, and on failure the message lists all
        // that were logged.
        assertTrue(FirebaseEvents.logged.toString(), FirebaseEvents.logged.containsAll(
                List.of("MODEL_OPERATIONS: Model Launch", "Opened_Model___Native")));
    }
}
