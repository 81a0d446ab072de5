// Stand-in for the Localytics SDK's in-app campaign (not served): campaigns come only from the Localytics servers, so none is made here.
package com.localytics.android;

import java.util.Map;

public class InAppCampaign {

    private final Map<String, String> attributes;

    InAppCampaign(Map<String, String> attributes) {
        this.attributes = attributes;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }
}
