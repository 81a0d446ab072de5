/*
 * Wraps one native view handle, created in the constructor and freed at most once in finalize.
 * Each public method forwards to a native call with that handle while holding the shared
 * SkoreLock, converting Java enums to native integer codes on the way in and back on the way out.
 * Display toggles and edge styles are addressed by enum ordinal, so the order of the ViewType and
 * EdgeStyle constants is part of the native contract. The Model passed to onModelLoaded is kept
 * only when the native load succeeds.
 */
package com.welvavex.buildings.sketchup.jni;

import android.view.SurfaceHolder;

import com.welvavex.buildings.sketchup.common.ModelViewerEnums;
import com.welvavex.buildings.sketchup.common.ModelViewerEnums.EdgeStyle;
import com.welvavex.buildings.sketchup.common.ModelViewerEnums.ViewType;

import java.util.EnumSet;

/**
 * Java side of the native view that draws the loaded model in the current GL context and runs the
 * tools, camera, scenes and styles on it. Every native call is made while holding SkoreLock.
 */
public final class ModelView {

    /**
     * Native view handle; releaseNative sets it to 0, and every native call below passes it as it
     * stands.
     */
    private long native_ptr;
    /**
     * Set only by a successful onModelLoaded; holding the reference keeps that Model, and with it
     * its native model, from being finalized while this view shows it.
     */
    private Model loadedModel;

    public ModelView() {
        synchronized (SkoreLock.syncObj) {
            // Creation takes the lock like every other native call, so it cannot interleave with
            // locked native work on other threads.
            native_ptr = CreateNative();
        }
    }

    private void releaseNative() {
        synchronized (SkoreLock.syncObj) {
            // Guarding on 0 makes release idempotent, and resetting the field stops any later call
            // from passing the freed handle.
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

    // Render and lifecycle, called on the GL thread

    public void onSurfaceCreated(final SurfaceHolder holder) {
        // Only the handle crosses to native code; the holder argument is not used here.
        synchronized (SkoreLock.syncObj) {
            OnSurfaceCreated(native_ptr);
        }
    }

    public void refreshFrame() {
        synchronized (SkoreLock.syncObj) {
            RefreshFrame(native_ptr);
        }
    }

    public void setFrameSize(final int width, final int height) {
        synchronized (SkoreLock.syncObj) {
            SetFrameSize(native_ptr, width, height);
        }
    }

    public boolean isContextValid() {
        synchronized (SkoreLock.syncObj) {
            return IsContextValid(native_ptr);
        }
    }

    /**
     * True when a model is loaded.
     */
    public boolean isValid() {
        synchronized (SkoreLock.syncObj) {
            return IsValid(native_ptr);
        }
    }

    /**
     * A model that fails to load leaves the previous one loaded.
     */
    public boolean onModelLoaded(final SurfaceHolder holder, final Model model) {
        synchronized (SkoreLock.syncObj) {
            // The native side receives the Model's raw handle, which is 0 when that model's file
            // could not be opened; the holder argument is not used.
            if (!OnModelLoaded(native_ptr, model.getModelRef())) {
                return false;
            }
            loadedModel = model;
            return true;
        }
    }

    /**
     * Read without the lock; null until a load succeeds.
     */
    public Model getLoadedModel() {
        return loadedModel;
    }

    // Tools and gestures

    public ModelViewerEnums.ToolMode getToolMode() {
        synchronized (SkoreLock.syncObj) {
            // The tool code is converted through ToolMode.fromNative and toNativeValue rather than
            // by ordinal, unlike the display toggles and edge styles further down.
            return ModelViewerEnums.ToolMode.fromNative(GetToolMode(native_ptr));
        }
    }

    public void setToolMode(final ModelViewerEnums.ToolMode mode) {
        synchronized (SkoreLock.syncObj) {
            SetToolMode(native_ptr, mode.toNativeValue());
        }
    }

    public void processGestureEvent(final ModelViewerEnums.GestureEvent event, final float x,
        final float y) {
        synchronized (SkoreLock.syncObj) {
            // The gesture kind travels as its toNativeValue code; x and y are passed through
            // unchanged.
            ProcessGestureEvent(native_ptr, event.toNativeValue(), x, y);
        }
    }

    public void pinchZoom(final float x, final float y, final float deltaZoom) {
        synchronized (SkoreLock.syncObj) {
            PinchZoom(native_ptr, x, y, deltaZoom);
        }
    }

    public void sendMouseEvent(final JniEnums.SUMouseEvent event, final float x, final float y,
        final EnumSet<JniEnums.EventFlagMask> flags) {
        // Flags are folded into one bit mask: two flags whose native values are 1 and 4 give
        // flagBits 5, and an empty set gives 0.
        int flagBits = 0;
        for (JniEnums.EventFlagMask flag : flags) {
            flagBits |= flag.toNativeValue();
        }
        // Only the native call needs the lock; the mask is built before taking it.
        synchronized (SkoreLock.syncObj) {
            SendMouseEvent(native_ptr, event.toNativeValue(), x, y, flagBits);
        }
    }

    public void setDefaultPickAperture(final int pixels) {
        synchronized (SkoreLock.syncObj) {
            // The aperture is forwarded as given, with no range check on this side.
            SetDefaultPickAperture(native_ptr, pixels);
        }
    }

    public int getMeasureToolNumberOfPointsSelected() {
        synchronized (SkoreLock.syncObj) {
            return GetMeasureToolNumberOfPointsSelected(native_ptr);
        }
    }

    public void resetMeasureTool() {
        synchronized (SkoreLock.syncObj) {
            ResetMeasureTool(native_ptr);
        }
    }

    /**
     * Text typed into the measurements field, e.g. the eye height of the look around tool.
     */
    public void updateUserInput(final String text) {
        synchronized (SkoreLock.syncObj) {
            // The text is forwarded unparsed.
            UpdateUserInput(native_ptr, text);
        }
    }

    public void zoomToExtents() {
        synchronized (SkoreLock.syncObj) {
            ZoomToExtents(native_ptr);
        }
    }

    // Camera

    public void setPerspective(final boolean perspective) {
        synchronized (SkoreLock.syncObj) {
            SetPerspective(native_ptr, perspective);
        }
    }

    public boolean getPerspective() {
        synchronized (SkoreLock.syncObj) {
            return GetPerspective(native_ptr);
        }
    }

    public void setFOV(final double degrees) {
        synchronized (SkoreLock.syncObj) {
            // The angle is forwarded as given; no clamping happens on this side.
            SetFOV(native_ptr, degrees);
        }
    }

    public double getFOV() {
        synchronized (SkoreLock.syncObj) {
            return GetFOV(native_ptr);
        }
    }

    // Units

    public ModelViewerEnums.LengthFormat getMeasurementUnitFormat() {
        synchronized (SkoreLock.syncObj) {
            // Units, format and precision each round-trip through their own native getter and
            // setter, with the enums converting through fromNative and toNativeValue.
            return ModelViewerEnums.LengthFormat.fromNative(GetMeasurementUnitFormat(native_ptr));
        }
    }

    public void setMeasurementUnitFormat(final ModelViewerEnums.LengthFormat format) {
        synchronized (SkoreLock.syncObj) {
            SetMeasurementUnitFormat(native_ptr, format.toNativeValue());
        }
    }

    public ModelViewerEnums.LengthUnit getMeasurementUnit() {
        synchronized (SkoreLock.syncObj) {
            return ModelViewerEnums.LengthUnit.fromNative(GetMeasurementUnit(native_ptr));
        }
    }

    public void setMeasurementUnit(final ModelViewerEnums.LengthUnit unit) {
        synchronized (SkoreLock.syncObj) {
            SetMeasurementUnit(native_ptr, unit.toNativeValue());
        }
    }

    public int getMeasurementPrecision() {
        synchronized (SkoreLock.syncObj) {
            return GetMeasurementPrecision(native_ptr);
        }
    }

    public void setMeasurementPrecision(final int precision) {
        synchronized (SkoreLock.syncObj) {
            // The precision is forwarded unchecked.
            SetMeasurementPrecision(native_ptr, precision);
        }
    }

    // Scenes

    public String[] getSceneNames() {
        synchronized (SkoreLock.syncObj) {
            // The order of this array defines the indexes that showScene accepts.
            return GetSceneNames(native_ptr);
        }
    }

    /**
     * Name of the scene shown, or null while a standard view or no scene is shown.
     */
    public String getActiveScene() {
        synchronized (SkoreLock.syncObj) {
            return GetActiveScene(native_ptr);
        }
    }

    public boolean isPlayingAnimation() {
        synchronized (SkoreLock.syncObj) {
            return IsPlayingAnimation(native_ptr);
        }
    }

    public void playAnimation(final boolean play, final boolean loop) {
        synchronized (SkoreLock.syncObj) {
            // Sets playing and looping in one native call, whereas setLoopAnimation changes
            // looping alone.
            PlayAnimation(native_ptr, play, loop);
        }
    }

    public void playPreviousScene() {
        synchronized (SkoreLock.syncObj) {
            PlayPreviousScene(native_ptr);
        }
    }

    public void playNextScene() {
        synchronized (SkoreLock.syncObj) {
            PlayNextScene(native_ptr);
        }
    }

    public void setLoopAnimation(final boolean loop) {
        synchronized (SkoreLock.syncObj) {
            SetLoopAnimation(native_ptr, loop);
        }
    }

    public boolean getLoopAnimation() {
        synchronized (SkoreLock.syncObj) {
            return GetLoopAnimation(native_ptr);
        }
    }

    /**
     * 0 to 6: top, bottom, front, back, left, right, iso.
     */
    public void showStandardView(final int view) {
        synchronized (SkoreLock.syncObj) {
            // The value is forwarded as is; a number outside 0 to 6 is not rejected here.
            ShowStandardView(native_ptr, view);
        }
    }

    /**
     * Index into getSceneNames().
     */
    public void showScene(final int scene) {
        synchronized (SkoreLock.syncObj) {
            // The index is not checked against the length of getSceneNames() on this side.
            ShowScene(native_ptr, scene);
        }
    }

    // Styles

    public void getRenderStyle(final StyleParams params) {
        synchronized (SkoreLock.syncObj) {
            // Fills the caller's StyleParams in place instead of returning a new object, so the
            // caller supplies the instance to read into.
            GetRenderStyle(native_ptr, params);
        }
    }

    public void setRenderStyle(final StyleParams params) {
        synchronized (SkoreLock.syncObj) {
            // A typical edit reads into an object with getRenderStyle, changes its fields, then
            // hands the same object back here.
            SetRenderStyle(native_ptr, params);
        }
    }

    public boolean isShadowsDisplayed() {
        // Each of these display checks and toggles funnels into isDisplayed or toggleDisplay with
        // one ViewType constant.
        return isDisplayed(ViewType.SHADOWS);
    }

    public boolean isHiddenGeometryDisplayed() {
        return isDisplayed(ViewType.HIDDEN_GEOMETRY);
    }

    public boolean isSectionPlaneDisplayed() {
        return isDisplayed(ViewType.SECTION_PLANE);
    }

    public boolean isSectionCutsDisplayed() {
        return isDisplayed(ViewType.SECTION_CUT);
    }

    public boolean isAxesDisplayed() {
        return isDisplayed(ViewType.AXES);
    }

    public boolean isWatermarkDisplayed() {
        return isDisplayed(ViewType.WATERMARK);
    }

    public void toggleShadows() {
        toggleDisplay(ViewType.SHADOWS);
    }

    public void toggleHiddenGeometry() {
        toggleDisplay(ViewType.HIDDEN_GEOMETRY);
    }

    public void toggleSectionPlane() {
        toggleDisplay(ViewType.SECTION_PLANE);
    }

    public void toggleSectionCut() {
        toggleDisplay(ViewType.SECTION_CUT);
    }

    public void toggleAxes() {
        toggleDisplay(ViewType.AXES);
    }

    public void toggleWatermark() {
        toggleDisplay(ViewType.WATERMARK);
    }

    private boolean isDisplayed(final ViewType view) {
        synchronized (SkoreLock.syncObj) {
            // ViewType is sent by ordinal, so inserting or reordering constants in that enum
            // changes which native display flag each of these methods reads or toggles.
            return IsDisplayed(native_ptr, view.ordinal());
        }
    }

    private void toggleDisplay(final ViewType view) {
        synchronized (SkoreLock.syncObj) {
            ToggleDisplay(native_ptr, view.ordinal());
        }
    }

    public boolean isEdgesDisplayed() {
        return isEdgeStyleDisplayed(EdgeStyle.EDGE_TOGGLE);
    }

    public boolean isBackEdgesDisplayed() {
        return isEdgeStyleDisplayed(EdgeStyle.BACK_EDGE);
    }

    public boolean isProfilesDisplayed() {
        return isEdgeStyleDisplayed(EdgeStyle.PROFILES);
    }

    public boolean isDepthCueDisplayed() {
        return isEdgeStyleDisplayed(EdgeStyle.DEPTH_CUE);
    }

    public boolean isExtensionsDisplayed() {
        return isEdgeStyleDisplayed(EdgeStyle.EXTENSION);
    }

    public boolean isEndPointsDisplayed() {
        return isEdgeStyleDisplayed(EdgeStyle.END_POINTS);
    }

    public boolean isJitterDisplayed() {
        return isEdgeStyleDisplayed(EdgeStyle.JITTER);
    }

    /**
     * Takes an EdgeStyle ordinal.
     */
    public void toggleEdgeStyle(final int edgeStyle) {
        // Unlike the typed checks, this takes the raw ordinal, so callers pass an EdgeStyle
        // ordinal themselves and no range check is made here.
        synchronized (SkoreLock.syncObj) {
            ToggleEdgeStyle(native_ptr, edgeStyle);
        }
    }

    private boolean isEdgeStyleDisplayed(final EdgeStyle edgeStyle) {
        synchronized (SkoreLock.syncObj) {
            // EdgeStyle goes by ordinal too, with the same ordering dependency as ViewType.
            return IsEdgeStyleDisplayed(native_ptr, edgeStyle.ordinal());
        }
    }

    public int getProfileWidth() {
        // Widths and lengths share one native getter keyed by edge style; EDGE_TOGGLE, BACK_EDGE
        // and JITTER have no value accessor in this class.
        return getEdgeStyleValue(EdgeStyle.PROFILES);
    }

    public int getDepthCueWidth() {
        return getEdgeStyleValue(EdgeStyle.DEPTH_CUE);
    }

    public int getExtensionLength() {
        return getEdgeStyleValue(EdgeStyle.EXTENSION);
    }

    public int getEndPointWidth() {
        return getEdgeStyleValue(EdgeStyle.END_POINTS);
    }

    public void setProfileWidth(final int width) {
        setEdgeStyleValue(EdgeStyle.PROFILES, width);
    }

    public void setDepthCueWidth(final int width) {
        setEdgeStyleValue(EdgeStyle.DEPTH_CUE, width);
    }

    public void setExtensionLength(final int length) {
        setEdgeStyleValue(EdgeStyle.EXTENSION, length);
    }

    public void setEndPointWidth(final int width) {
        setEdgeStyleValue(EdgeStyle.END_POINTS, width);
    }

    private int getEdgeStyleValue(final EdgeStyle edgeStyle) {
        synchronized (SkoreLock.syncObj) {
            return GetEdgeStyleValue(native_ptr, edgeStyle.ordinal());
        }
    }

    private void setEdgeStyleValue(final EdgeStyle edgeStyle, final int value) {
        synchronized (SkoreLock.syncObj) {
            // The value is forwarded as given for whichever style the ordinal selects.
            SetEdgeStyleValue(native_ptr, edgeStyle.ordinal(), value);
        }
    }

    /**
     * Each native method except CreateNative takes the view handle first, and each mirrors one
     * Java wrapper above.
     */
    private native long CreateNative();
    private native void ReleaseNative(long native_ptr);
    private native void OnSurfaceCreated(long native_ptr);
    private native void RefreshFrame(long native_ptr);
    private native void SetFrameSize(long native_ptr, int width, int height);
    private native boolean IsContextValid(long native_ptr);
    private native boolean IsValid(long native_ptr);
    private native boolean OnModelLoaded(long native_ptr, long model_ptr);
    private native int GetToolMode(long native_ptr);
    private native void SetToolMode(long native_ptr, int mode);
    private native void ProcessGestureEvent(long native_ptr, int event, float x, float y);
    private native void PinchZoom(long native_ptr, float x, float y, float deltaZoom);
    private native void SendMouseEvent(long native_ptr, int event, float x, float y, int flags);
    private native void SetDefaultPickAperture(long native_ptr, int pixels);
    private native int GetMeasureToolNumberOfPointsSelected(long native_ptr);
    private native void ResetMeasureTool(long native_ptr);
    private native void UpdateUserInput(long native_ptr, String text);
    private native void ZoomToExtents(long native_ptr);
    private native void SetPerspective(long native_ptr, boolean perspective);
    private native boolean GetPerspective(long native_ptr);
    private native void SetFOV(long native_ptr, double degrees);
    private native double GetFOV(long native_ptr);
    private native int GetMeasurementUnitFormat(long native_ptr);
    private native void SetMeasurementUnitFormat(long native_ptr, int format);
    private native int GetMeasurementUnit(long native_ptr);
    private native void SetMeasurementUnit(long native_ptr, int unit);
    private native int GetMeasurementPrecision(long native_ptr);
    private native void SetMeasurementPrecision(long native_ptr, int precision);
    private native String[] GetSceneNames(long native_ptr);
    private native String GetActiveScene(long native_ptr);
    private native boolean IsPlayingAnimation(long native_ptr);
    private native void PlayAnimation(long native_ptr, boolean play, boolean loop);
    private native void PlayPreviousScene(long native_ptr);
    private native void PlayNextScene(long native_ptr);
    private native void SetLoopAnimation(long native_ptr, boolean loop);
    private native boolean GetLoopAnimation(long native_ptr);
    private native void ShowStandardView(long native_ptr, int view);
    private native void ShowScene(long native_ptr, int scene);
    private native void GetRenderStyle(long native_ptr, StyleParams params);
    private native void SetRenderStyle(long native_ptr, StyleParams params);
    private native boolean IsDisplayed(long native_ptr, int viewType);
    private native void ToggleDisplay(long native_ptr, int viewType);
    private native boolean IsEdgeStyleDisplayed(long native_ptr, int edgeStyle);
    private native void ToggleEdgeStyle(long native_ptr, int edgeStyle);
    private native int GetEdgeStyleValue(long native_ptr, int edgeStyle);
    private native void SetEdgeStyleValue(long native_ptr, int edgeStyle, int value);
}
