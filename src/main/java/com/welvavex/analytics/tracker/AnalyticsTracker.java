/*
 * Sends each analytics hit map through one Google Analytics tracker, created on the first hit from
 * the application instance returned by MMVApplication.getInstance().
 */
package com.welvavex.analytics.tracker;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.welvavex.buildings.sketchup.common.MMVApplication;

import java.util.Map;

/**
 * Sends Google Analytics hits through one tracker, made on the first hit.
 */
public class AnalyticsTracker {
    private static final String TRACKING_ID = "YOUR_GA_TRACKING_ID";

    private static Tracker tracker;

    /**
     * Synchronized, so two threads sending their first hits together still create only one
     * tracker.
     */
    public static synchronized void sendHit(Map<String, String> hit) {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(MMVApplication.getInstance()).newTracker(TRACKING_ID);
        }
        tracker.send(hit);
    }
}
