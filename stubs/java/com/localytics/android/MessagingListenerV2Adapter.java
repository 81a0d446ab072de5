// Stand-in for the Localytics SDK's messaging listener adapter (not served).
package com.localytics.android;

public class MessagingListenerV2Adapter {

    public InAppConfiguration localyticsWillDisplayInAppMessage(InAppCampaign campaign, InAppConfiguration configuration) {
        return configuration;
    }

    public boolean localyticsShouldShowInAppMessage(InAppCampaign campaign) {
        return true;
    }

    public void localyticsDidDismissInAppMessage() {
    }
}
