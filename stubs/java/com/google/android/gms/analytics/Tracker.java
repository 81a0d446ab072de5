// Stands in for Tracker of play-services-analytics (Google Analytics v4). No analytics service is
// reached from here, so sent hits go nowhere.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
    Tracker() {
    }

    public void send(Map<String, String> params) {
    }
}
