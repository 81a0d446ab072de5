package com.welvavex.buildings.sketchup.jni;

/** All usage of any portion of the shared libs must be thread synchronized
 *  through this lock.
 */
public final class SkoreLock {
    /** The synchronization object. */
    public static final Object syncObj = new Object();

    /** load the library that contains all of the functions */
    static {
        // This runs when the class is first used, so the library is loaded and initialised before
        // syncObj is handed out.
        System.loadLibrary("SketchUpNative");
        InitializeSLAPI();
    }
    private static native void InitializeSLAPI();
}
