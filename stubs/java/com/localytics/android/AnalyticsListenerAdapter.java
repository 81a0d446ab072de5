// Stand-in for the Localytics SDK's analytics listener adapter (not served).
package com.localytics.android;

import java.util.Map;

public class AnalyticsListenerAdapter {

    public void localyticsSessionWillOpen(boolean isFirst, boolean isUpgrade, boolean isResume) {
    }

    public void localyticsDidTagEvent(String eventName, Map<String, String> attributes, long customerValueIncrease) {
    }
}
