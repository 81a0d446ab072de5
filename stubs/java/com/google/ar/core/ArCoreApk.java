// Stand-in for the AR services' availability check (not served): this build has no AR services, so it answers as a device without them.
package com.google.ar.core;

import android.content.Context;

public class ArCoreApk {

    private static final ArCoreApk instance = new ArCoreApk();

    public enum Availability {
        UNSUPPORTED_DEVICE_NOT_CAPABLE,
        SUPPORTED_INSTALLED;

        public boolean isTransient() {
            return false;
        }

        public boolean isSupported() {
            return this == SUPPORTED_INSTALLED;
        }
    }

    public static ArCoreApk getInstance() {
        return instance;
    }

    public Availability checkAvailability(Context context) {
        return Availability.UNSUPPORTED_DEVICE_NOT_CAPABLE;
    }
}
