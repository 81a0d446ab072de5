// Stand-in for the Localytics SDK's in-app message configuration (not served).
package com.localytics.android;

public class InAppConfiguration {

    private float aspectRatio;

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }
}
