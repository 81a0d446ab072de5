/*
 * Callbacks a GL surface host implements for surface creation, for model display success (with its
 * tool mode) or failure, and, through FrameCaptureListener, for captured frames delivered as
 * bitmaps.
 */
package com.welvavex.buildings.sketchup.ui.helpers;

import android.graphics.Bitmap;

import com.welvavex.buildings.sketchup.common.ModelViewerEnums;

public interface GLSurfaceViewListener {
    void surfaceCreated();

    void showModelCallBack(boolean result, ModelViewerEnums.ToolMode toolMode);

    void showModelFailedCallback();

    public interface FrameCaptureListener {
        void onFrameCaptured(Bitmap bitmap);
    }
}
