// Stand-in for the Localytics SDK's in-app campaign (not served): campaigns come only from the Localytics servers, so none is made here.
package com.localytics.android;

import java.util.Map;

public class InAppCampaign {

    public Map<String, String> getAttributes() {
        return null;
    }
}
