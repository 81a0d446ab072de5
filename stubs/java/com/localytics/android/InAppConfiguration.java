// Stand-in for the Localytics SDK's in-app message configuration (not served).
package com.localytics.android;

public class InAppConfiguration {

    public void setAspectRatio(float aspectRatio) {
    }
}
