/*
 * Holds a native image handle. saveToFile passes the handle and a path to native code under
 * SkoreLock and returns its result. releaseNative frees the handle once and zeroes it, and
 * finalize calls it as a fallback.
 */
package com.welvavex.buildings.sketchup.jni;

public final class ImageRep {

    private long native_ptr;

    public ImageRep(final long nativePtr) {
        native_ptr = nativePtr;
    }

    public void releaseNative() {
        if (native_ptr != 0) {
            synchronized (SkoreLock.syncObj) {
                ReleaseNative(native_ptr);
            }
            native_ptr = 0;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        releaseNative();

        super.finalize();
    }

    public boolean saveToFile(String path) {
        synchronized (SkoreLock.syncObj) {
            return SaveToFile(native_ptr, path);
        }
    }

    private native void ReleaseNative(long native_ptr);
    private native boolean SaveToFile(long native_ptr, String path);
}
