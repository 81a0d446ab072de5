/*
 * Two static entry points forward to the native networking layer under the shared SkoreLock; the
 * Context passed to init is accepted but not used.
 */
package com.welvavex.buildings.sketchup.jni;

import android.content.Context;

/**
 * Starts and stops the native networking layer.
 */
public final class SUNetworking {

    public static void init(final Context context) {
        synchronized (SkoreLock.syncObj) {
            Init();
        }
    }

    public static void uninit() {
        synchronized (SkoreLock.syncObj) {
            Uninit();
        }
    }

    private static native void Init();

    private static native void Uninit();
}
