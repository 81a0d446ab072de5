package com.welvavex.buildings.sketchup.jni;

/** The StatusBar class is intended to expose the status bar
    functionality that SketchUp Shared can provide.
 */
public final class StatusBar {
    /** Listener for messages to the Main View */
    public interface VCBUpdateListener {
        /** Set the label for the Measurements text field */
        void onUpdateVCBLabel(String str);

        /** Set the value for the Measurements text field */
        void onUpdateVCBValue(String str);
    }

    /**
     * The native object is created and the listener stored under the shared lock.
     */
    public StatusBar(VCBUpdateListener newListener) {
        synchronized(SkoreLock.syncObj) {
            native_ptr = CreateNative();
            listener = newListener;
        }
    }

    /** Helper to release the native side information correctly */
    public void releaseNative() {
        // The listener is cleared first, so callbacks that arrive while releasing are dropped.
        listener = null;
        // native_ptr is zeroed after release, so an explicit call followed by finalize releases
        // only once.
        if (native_ptr != 0) {
            synchronized(SkoreLock.syncObj) {
                ReleaseNative(native_ptr);
                native_ptr = 0;
            }
        }
    }

    /** Release the native side information on finalize */
    @Override
    protected void finalize() throws Throwable
    {
        releaseNative();
        super.finalize();
    }

    // Callback for the Shared library
    void onUpdateVCBLabel(String str) {
        // The field is copied to a local so a concurrent releaseNative cannot null it between the
        // check and the call.
        VCBUpdateListener currentListener = listener;
        if (currentListener != null) {
            currentListener.onUpdateVCBLabel(str);
        }
    }

    // Callback for the Shared library
    void onUpdateVCBValue(String str) {
        VCBUpdateListener currentListener = listener;
        if (currentListener != null) {
            currentListener.onUpdateVCBValue(str);
        }
    }


    /** Pointer into the jni world */
    private long native_ptr = 0;
    private VCBUpdateListener listener = null;

    /** Wrappers for all native methods */
    static {
        // Runs once, when the class is initialised, before any instance can call CreateNative.
        nativeClassInit();
    }
    private static native void nativeClassInit();

    private native long CreateNative();
    private native void ReleaseNative(long native_ptr);
 }
