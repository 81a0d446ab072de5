/*
 * Wraps a native layer handle. Every accessor calls native code under SkoreLock with the handle.
 * releaseNative frees the handle once and zeroes it, and finalize calls it as a fallback.
 */
package com.welvavex.buildings.sketchup.jni;

import java.util.Comparator;

public final class Layer {

    /**
     * Orders layers by display name after lowercasing both names, so "alpha" sorts before "Beta".
     * Each comparison makes two native calls.
     */
    public static Comparator<Layer> NameComparator = new Comparator<Layer>() {
        @Override
        public int compare(final Layer o1, final Layer o2) {
            return o1.getDisplayName().toLowerCase().compareTo(o2.getDisplayName().toLowerCase());
        }
    };

    private long native_ptr;

    /**
     * Package-private, so only code in this package can wrap a handle.
     */
    Layer(final long nativePtr) {
        native_ptr = nativePtr;
    }

    public void releaseNative() {
        synchronized (SkoreLock.syncObj) {
            if (native_ptr != 0) {
                ReleaseNative(native_ptr);
                native_ptr = 0;
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        releaseNative();

        super.finalize();
    }

    /**
     * Returns the raw handle, which is 0 after release.
     */
    public long getNativeLayer() {
        return native_ptr;
    }

    public boolean isDefaultLayer() {
        synchronized (SkoreLock.syncObj) {
            return IsDefaultLayer(native_ptr);
        }
    }

    public String getDisplayName() {
        synchronized (SkoreLock.syncObj) {
            return GetDisplayName(native_ptr);
        }
    }

    public int getARGBColor() {
        synchronized (SkoreLock.syncObj) {
            return GetARGBColor(native_ptr);
        }
    }

    public boolean getVisibility() {
        synchronized (SkoreLock.syncObj) {
            return GetVisibility(native_ptr);
        }
    }

    public void setVisibility(final boolean visible) {
        synchronized (SkoreLock.syncObj) {
            SetVisibility(native_ptr, visible);
        }
    }

    private native void ReleaseNative(final long native_ptr);
    private native boolean IsDefaultLayer(final long native_ptr);
    private native int GetARGBColor(final long native_ptr);
    private native boolean GetVisibility(final long native_ptr);
    private native void SetVisibility(final long native_ptr, boolean visible);
    private native String GetDisplayName(final long native_ptr);
}
