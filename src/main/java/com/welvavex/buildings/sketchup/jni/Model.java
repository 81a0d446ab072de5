/*
 * Wraps a native model handle. The constructor opens the file natively and fetches its selection
 * set under the shared SkoreLock, and the layer queries pass the model handle and native layer
 * handles back across JNI. Finalize frees the native model at most once. Selection listeners are
 * kept in a plain list and are called when the native library invokes onSelectionChanged;
 * registering, unregistering and that callback take no lock.
 */
package com.welvavex.buildings.sketchup.jni;

import java.util.ArrayList;

/**
 * Java side of a native model opened from a file. native_ptr stays 0 when the file could not be
 * opened. The native model owns the selection set.
 */
public final class Model {

    public interface SelectionSetListener {
        void onSelectionChanged(SelectionSet selectionSet);
    }

    private long native_ptr;
    private final SelectionSet selectionSet;
    private final ArrayList<SelectionSetListener> ssListeners = new ArrayList<>();

    public Model(final String skpPath) {
        synchronized (SkoreLock.syncObj) {
            // Both native calls share one lock hold, so no other locked native work runs between
            // creating the model and reading its selection set.
            native_ptr = CreateNative(skpPath);
            selectionSet = new SelectionSet(GetSelectionSet(native_ptr));
        }
    }

    private void releaseNative() {
        synchronized (SkoreLock.syncObj) {
            // The zero check makes a second release a no-op, and zeroing after release keeps later
            // calls from passing a freed handle.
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
     * Raw handle of the native model, 0 for none.
     */
    public long getModelRef() {
        return native_ptr;
    }

    public SelectionSet getSelectionSet() {
        return selectionSet;
    }

    public void registerSSListener(final SelectionSetListener listener) {
        ssListeners.add(listener);
    }

    public void unregisterSSListener(final SelectionSetListener listener) {
        ssListeners.remove(listener);
    }

    // Callback for the Shared library
    void onSelectionChanged() {
        // Listeners are called in registration order, each with the model's single selection set.
        for (SelectionSetListener listener : ssListeners) {
            listener.onSelectionChanged(selectionSet);
        }
    }

    public ArrayList<Layer> getLayers() {
        final ArrayList<Layer> layers = new ArrayList<>();
        synchronized (SkoreLock.syncObj) {
            // The whole loop runs in one lock hold, and the layer count is re-read on every pass,
            // so no other locked native call can change the layers midway.
            for (int i = 0; i < GetNumberOfLayers(native_ptr); ++i) {
                layers.add(GetNthLayer(native_ptr, i));
            }
        }
        return layers;
    }

    public boolean isCurrentLayer(final Layer layer) {
        synchronized (SkoreLock.syncObj) {
            return IsCurrentLayer(native_ptr, layer.getNativeLayer());
        }
    }

    /**
     * A visible layer other than the current one, or null.
     */
    public Layer findVisibleLayer() {
        synchronized (SkoreLock.syncObj) {
            return FindVisibleLayer(native_ptr);
        }
    }

    public void setCurrentLayer(final Layer layer) {
        synchronized (SkoreLock.syncObj) {
            SetCurrentLayer(native_ptr, layer.getNativeLayer());
        }
    }

    private native long CreateNative(String skpPath);
    private native void ReleaseNative(long native_ptr);
    private native long GetSelectionSet(long native_ptr);
    private native int GetNumberOfLayers(long native_ptr);
    private native Layer GetNthLayer(long native_ptr, int i);
    private native boolean IsCurrentLayer(long native_ptr, long layer_ptr);
    private native Layer FindVisibleLayer(long native_ptr);
    private native void SetCurrentLayer(long native_ptr, long layer_ptr);
}
