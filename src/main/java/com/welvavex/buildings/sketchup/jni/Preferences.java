package com.welvavex.buildings.sketchup.jni;

import android.content.Context;

public final class Preferences {

    /**
     * Tells the native side where to keep its preference files: the app's private files folder.
     */
    public static void setupPreferencesPaths(final Context context) {
        synchronized (SkoreLock.syncObj) {
            SetupPreferencesPaths(context.getFilesDir().getAbsolutePath());
        }
    }

    private static native void SetupPreferencesPaths(String path);
}
