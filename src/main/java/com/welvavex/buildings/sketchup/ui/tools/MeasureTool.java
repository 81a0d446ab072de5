/*
 * Drives the tape-measure mode: taps and long presses place measure points by sending synthetic
 * mouse events to the model view, while scrolls and second fingers hand the gesture to a camera
 * controller. numberOfPointsSelected tracks progress and is seeded from the model view at
 * creation; once it exceeds one, the next pick resets the measure first. A long press shows a
 * magnifier that follows the finger and places the point on release. Each touch first passes
 * through ToolGestureDetector, which records the down event and long-press state before the
 * standard gesture logic runs.
 */
package com.welvavex.buildings.sketchup.ui.tools;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.MotionEventCompat;

import com.welvavex.buildings.sketchup.R;
import com.welvavex.buildings.sketchup.common.ModelViewerEnums;
import com.welvavex.buildings.sketchup.common.Utils;
import com.welvavex.buildings.sketchup.jni.JniEnums;
import com.welvavex.buildings.sketchup.jni.ModelView;
import com.welvavex.buildings.sketchup.ui.ModelController;

import java.util.EnumSet;

public class MeasureTool extends Tool {
    private CameraController cameraController;
    private GestureDetector gestureDetector;
    private TapeMeasureView tapeMeasureView;
    private Resources res;
    private int numberOfPointsSelected;
    /**
     * Copy of the latest ACTION_DOWN, kept so a camera action started later can be fed the down it
     * missed; recycled on the next down and on up or cancel.
     */
    private MotionEvent currentDownEvent;
    private boolean inLongPress;
    /**
     * Set once a gesture goes to the camera controller and cleared on each new down; while set,
     * onTouchEvent forwards every event to the controller.
     */
    private boolean inCameraAction;
    private EnumSet<JniEnums.EventFlagMask> eventFlags = EnumSet.of(JniEnums.EventFlagMask.kLeftButton);

    @Override
    public void onCreate(ModelController modelController) {
        super.onCreate(modelController);
        Context context = modelController.getContext();
        res = context.getResources();

        cameraController = new CameraController(context, getModelView(), new CameraListener());
        gestureDetector = new ToolGestureDetector(context, new GestureListener());

        // Taken from the model view rather than zero, so the count matches the measure state it
        // already holds.
        numberOfPointsSelected = modelController.getModelView().getMeasureToolNumberOfPointsSelected();

        tapeMeasureView = TapeMeasureView.Create(context, this);
        modelController.getInfoPanel().addPanel(tapeMeasureView, res.getString(R.string.Tape_Measure),
            res.getDrawable(R.drawable.icon_tape_measure, null));

        // Example: at density 2.0 the 6 dp aperture is 12 px.
        final float BUFFER_THICKNESS = 6; // dp
        int pickAperture = (int)(BUFFER_THICKNESS * res.getDisplayMetrics().density); // px
        getModelView().setDefaultPickAperture(pickAperture);
        getModelView().setToolMode(ModelViewerEnums.ToolMode.kMeasureTool);
    }

    @Override
    public void onDestroy() {
        modelController.getInfoPanel().removePanel(tapeMeasureView);
        super.onDestroy();
    }

    public int getNumberOfPointsSelected() {
        return numberOfPointsSelected;
    }

    public boolean isInLongPress() {
        return inLongPress;
    }

    public void resetTool() {
        // Clears the model view's measure and the local count together, then refreshes panel, hint
        // and render.
        getModelView().resetMeasureTool();
        numberOfPointsSelected = 0;
        updateUI();
    }

    @Override
    public void updateUI() {
        tapeMeasureView.update();
        modelController.updateHelperText(getTooltip());
        requestRender();
    }

    @Override
    public String getTooltip() {
        if (Utils.getTooltipFlag("MEASURE_TOOLTIP")) {
            // Point-2 hint while exactly one point is placed, point-1 hint for zero or more than
            // one.
            return numberOfPointsSelected == 1 ?
                res.getString(R.string.Tape_Measure_Point2_ToolTip) :
                res.getString(R.string.Tape_Measure_Point1_ToolTip);
        }
        return null;
    }

    @Override
    public Drawable getToolbarIcon(boolean isSelected) {
        Drawable icon = res.getDrawable(R.drawable.icon_tape_measure, null).mutate();
        if (isSelected) {
            DrawableCompat.setTint(icon, res.getColor(R.color.icon_highlight_color));
        }
        return icon;
    }

    @Override
    public ModelViewerEnums.ToolMode getToolMode() {
        return ModelViewerEnums.ToolMode.kMeasureTool;
    }

    @Override
    public void updateVCBString(String vcb) {
        tapeMeasureView.updateMeasure(vcb);
    }

    @Override
    public void updateTooltip(String toolTip) {
        tapeMeasureView.updateTooltip(toolTip);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        // Until startCameraAction runs, events reach only the gesture detector, so a tap or long
        // press never moves the camera.
        if (inCameraAction) {
            cameraController.onTouchEvent(event);
        }
        return true;
    }

    private void startCameraAction() {
        // Starts only with no long press, no running camera action and a held down event;
        // replaying that down lets the controller see the gesture from its start.
        if (!inLongPress && !inCameraAction && currentDownEvent != null) {
            cameraController.onTouchEvent(currentDownEvent);
            inCameraAction = true;
        }
    }

    private class CameraListener implements CameraController.OnCameraListener {
        @Override
        public ModelViewerEnums.ToolMode onTouchEventBegin(MotionEvent event, ModelViewerEnums.ToolMode defaultToolMode) {
            // Keeps the controller's default; onTouchEventEnd restores measure mode afterwards.
            return defaultToolMode;
        }

        @Override
        public void onTouchEventEnd() {
            // The mode is set back, with a redraw, only when a camera gesture left the model view
            // in another mode.
            if (getModelView().getToolMode() != ModelViewerEnums.ToolMode.kMeasureTool) {
                getModelView().setToolMode(ModelViewerEnums.ToolMode.kMeasureTool);
                requestRender();
            }
        }

        @Override
        public void onRequestRender() {
            requestRender();
        }
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            ModelView modelView = getModelView();
            float x = event.getX();
            float y = event.getY();

            // With two or more points placed, a new tap starts a fresh measure.
            if (numberOfPointsSelected > 1) {
                resetTool();
            }

            // Example: count 0 sends move, down and up, then count becomes 1; count 1 sends only
            // the move, then count becomes 2 and the hint is turned off.
            modelView.sendMouseEvent(JniEnums.SUMouseEvent.SU_MOUSE_MOVE, x, y, eventFlags);
            if (numberOfPointsSelected == 0) {
                modelView.sendMouseEvent(JniEnums.SUMouseEvent.SU_LBUTTON_DOWN, x, y, eventFlags);
                modelView.sendMouseEvent(JniEnums.SUMouseEvent.SU_LBUTTON_UP, x, y, eventFlags);
            }
            if (++numberOfPointsSelected > 1) {
                modelController.updateHelperText(null);
                Utils.setTooltipFlag("MEASURE_TOOLTIP", false);
            }
            updateUI();
            return true;
        }

        @Override
        public void onLongPress(MotionEvent event) {
            // Set first so ToolGestureDetector routes moves to the magnifier and places the point
            // on release, and so startCameraAction refuses to start.
            inLongPress = true;

            if (numberOfPointsSelected > 1) {
                resetTool();
            }

            getModelView().sendMouseEvent(JniEnums.SUMouseEvent.SU_MOUSE_MOVE, event.getX(), event.getY(), eventFlags);
            // ToolGestureDetector moves the magnifier on ACTION_MOVE and stops it on up or cancel.
            modelController.getRenderView().startMagnifier(event.getX(), event.getY());
            updateUI();
        }

        @Override
        public boolean onScroll(MotionEvent downEvent, MotionEvent event, float distanceX, float distanceY) {
            // Any scroll hands the gesture to the camera controller unless a long press is active.
            startCameraAction();
            return true;
        }
    }

    private class ToolGestureDetector extends GestureDetector {
        ToolGestureDetector(Context context, OnGestureListener gestureListener) {
            super(context, gestureListener);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // This bookkeeping runs before the base detector, so listener callbacks fired by the
            // same event see the updated state.
            int action = MotionEventCompat.getActionMasked(event);
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    if (currentDownEvent != null) {
                        currentDownEvent.recycle();
                    }
                    // obtain copies the event, since the framework may reuse the original after
                    // dispatch.
                    currentDownEvent = MotionEvent.obtain(event);
                    inCameraAction = false;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // A second finger down hands the gesture to the camera controller.
                    if (event.getPointerCount() != 1) {
                        startCameraAction();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (inLongPress) {
                        getModelView().sendMouseEvent(JniEnums.SUMouseEvent.SU_MOUSE_MOVE, event.getX(), event.getY(), eventFlags);
                        modelController.getRenderView().updateMagnifier(event.getX(), event.getY());
                        updateUI();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (inLongPress) {
                        // Up and cancel are treated alike, so a cancelled long press still places
                        // the point; only the first point needs an explicit button down here.
                        if (numberOfPointsSelected == 0) {
                            getModelView().sendMouseEvent(JniEnums.SUMouseEvent.SU_LBUTTON_DOWN, event.getX(), event.getY(), eventFlags);
                        }

                        if (++numberOfPointsSelected > 1) {
                            modelController.updateHelperText(null);
                            Utils.setTooltipFlag("MEASURE_TOOLTIP", false);
                        }
                    }
                    // Cleanup runs on every up or cancel, not only after a long press.
                    modelController.getRenderView().stopMagnifier();
                    inLongPress = false;
                    if (currentDownEvent != null) {
                        currentDownEvent.recycle();
                    }
                    currentDownEvent = null;
                    updateUI();
                    break;
            }
            // The base detector always sees the event, so taps, long presses and scrolls are still
            // detected.
            return super.onTouchEvent(event);
        }
    }
}
