/*
 * Turns raw touch events into camera and tool gestures on the model view. Every event goes to two
 * handlers in turn. The one-point handler runs the single-finger tool, which is either the default
 * mode or the mode the listener picks. The two-point handler pans at the midpoint of two fingers
 * and pinch-zooms through a ScaleGestureDetector. The handlers share the model view's current tool
 * mode: begin switches the tool, and move and end only reach the model view while its mode still
 * matches. When a second finger lands, the single-finger tool ends and a pan starts. When the
 * count drops back to one finger, the pan ends and the single-finger tool resumes.
 */
package com.welvavex.buildings.sketchup.ui.tools;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.annotation.NonNull;

import com.welvavex.buildings.sketchup.common.ModelViewerEnums.GestureEvent;
import com.welvavex.buildings.sketchup.common.ModelViewerEnums.ToolMode;
import com.welvavex.buildings.sketchup.jni.ModelView;

/**
 * An internal class that handles 1 and 2 point touch event.
 * The 1 point gesture uses the tool mode chosen for the touch.
 * The 2 point gesture pans and does pinch and zooming operation.
 * The external user of this class can call onTouchEvent to handle the touch events.
 */
final class CameraController
{
    /**
     * Callback from the owner. onTouchEventBegin may replace the single-finger tool right after it
     * starts. onTouchEventEnd is called once by each handler when the last finger lifts or the
     * gesture is cancelled. onRequestRender follows each move or zoom step.
     */
    public interface OnCameraListener
    {
        /**
         * Get the tool mode to use for the 1 point gesture.
         */
        ToolMode onTouchEventBegin(MotionEvent event, ToolMode onePointTouchMode);

        void onTouchEventEnd();

        void onRequestRender();
    }

    /**
     * The tool a new single-finger gesture starts with; a change through setDefaultMode takes
     * effect at the next ACTION_DOWN.
     */
    private ToolMode defaultMode = ToolMode.kOrbitTool;

    private ModelView modelView;
    private OnePointTouchHandler onePointTouchHandler;
    private TwoPointTouchHandler twoPointTouchHandler;
    private OnCameraListener listener;

    CameraController(Context context, ModelView modelView, OnCameraListener listener)
    {
        this.modelView = modelView;
        this.onePointTouchHandler = new OnePointTouchHandler();
        this.twoPointTouchHandler = new TwoPointTouchHandler(context);
        this.listener = listener;
    }

    void setDefaultMode(ToolMode mode)
    {
        this.defaultMode = mode;
    }

    /**
     * The one-point handler runs first, so when a second finger lands the single-finger tool gets
     * its end event before the pan handler switches the model view to the pan tool.
     */
    void onTouchEvent(@NonNull MotionEvent event)
    {
        this.onePointTouchHandler.onTouchEvent(event);
        this.twoPointTouchHandler.onTouchEvent(event);
    }

    /**
     * Switches the model view to the given tool only when it differs, then always sends a began
     * event at (x, y).
     */
    private void toolBegin(ToolMode mode, float x, float y)
    {
        if(this.modelView.getToolMode() != mode)
            this.modelView.setToolMode(mode);
        this.modelView.processGestureEvent(GestureEvent.K_EVENT_BEGAN, x, y);
    }

    /**
     * End and move events are dropped once the model view has switched to another tool, so a
     * replaced tool never receives events meant for the current one.
     */
    private void toolEnd(ToolMode mode, float x, float y)
    {
        if(this.modelView.getToolMode() == mode)
            this.modelView.processGestureEvent(GestureEvent.K_EVENT_END, x, y);
    }

    private void move(ToolMode mode, float x, float y)
    {
        if(this.modelView.getToolMode() == mode)
            this.modelView.processGestureEvent(GestureEvent.K_EVENT_MOVE, x, y);
    }

    /**
     * deltaZoom is the signed step computed in ScaleListener, passed straight to the model view's
     * zoom around the focus point.
     */
    private void pinch(float x, float y, float deltaZoom)
    {
        this.modelView.pinchZoom(x, y, deltaZoom);
    }

    /**
     * A tracked pointer id equal to INVALID_POINTER_ID means no single-finger tool is running.
     */
    private class OnePointTouchHandler
    {
        /**
         * The tool for the current single-finger stroke; it is kept after a second finger lands so
         * the same tool can be resumed when only one finger remains.
         */
        ToolMode activeToolMode;
        private int trackingPointerId;
        void onTouchEvent(@NonNull MotionEvent event)
        {
            switch(event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                   // The first pointer becomes the tracked one. The began event goes to
                   // defaultMode before the listener is asked, so if the listener returns another
                   // mode, move and end only reach the model view while its tool matches that
                   // mode.
                   if((trackingPointerId = event.getPointerId(0)) != MotionEvent.INVALID_POINTER_ID) {
                       activeToolMode = defaultMode;
                       int i = event.findPointerIndex(trackingPointerId);
                       if(i != -1) {
                           toolBegin(activeToolMode, event.getX(i), event.getY(i));
                           if(listener != null)
                               activeToolMode = listener.onTouchEventBegin(event, defaultMode);
                       }
                   }
                   break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // The end position comes from the event's first pointer. The listener's end
                    // call fires even when nothing was tracked, for example after a two-finger
                    // gesture.
                    if(trackingPointerId != MotionEvent.INVALID_POINTER_ID) {
                        toolEnd(activeToolMode, event.getX(), event.getY());
                        trackingPointerId = MotionEvent.INVALID_POINTER_ID;
                    }
                    if(listener != null)
                        listener.onTouchEventEnd();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if(trackingPointerId != MotionEvent.INVALID_POINTER_ID) {
                        int i = event.findPointerIndex(trackingPointerId);
                        if(i != -1) {
                            move(activeToolMode, event.getX(i), event.getY(i));
                            if(listener != null)
                                listener.onRequestRender();
                        }
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // A further finger ends the single-finger tool at the tracked pointer's
                    // position and clears tracking, leaving the gesture to the pan handler.
                    if(trackingPointerId != MotionEvent.INVALID_POINTER_ID && event.getPointerCount() != 1) {
                        int i = event.findPointerIndex(trackingPointerId);
                        if(i != -1)
                            toolEnd(activeToolMode, event.getX(i), event.getY(i));
                        trackingPointerId = MotionEvent.INVALID_POINTER_ID;
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // When two pointers remain and one lifts, the other index is chosen (lifted
                    // index 0 gives 1, otherwise 0). The same activeToolMode then restarts from
                    // that pointer's position.
                    if(trackingPointerId == MotionEvent.INVALID_POINTER_ID && event.getPointerCount() == 2) {
                        int i = event.getActionIndex() == 0 ? 1 : 0;
                        trackingPointerId = event.getPointerId(i);
                        if(trackingPointerId != MotionEvent.INVALID_POINTER_ID) {
                            i = event.findPointerIndex(trackingPointerId);
                            if(i != -1) {
                                toolBegin(activeToolMode, event.getX(i), event.getY(i));
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * A pan runs while trackingPointerId is valid. Positions come from the scale detector's focus
     * point, the centre of the fingers, rather than from one pointer.
     */
    private class TwoPointTouchHandler
    {
        private int trackingPointerId;
        ScaleGestureDetector mScaleDetector;
        /**
         * Subtracted from every zoom step in onScale; reset to zero on each ACTION_DOWN.
         */
        float totalDetal;


        TwoPointTouchHandler(Context context)
        {
            this.mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        }

        void onTouchEvent(@NonNull MotionEvent event)
        {
            // The detector is fed first so its focus point and scale callbacks reflect this event
            // before the pan logic reads them.
            this.mScaleDetector.onTouchEvent(event);
            switch (event.getActionMasked())
            {
                case MotionEvent.ACTION_DOWN:
                    totalDetal = 0;
                    this.trackingPointerId = MotionEvent.INVALID_POINTER_ID;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // Exactly two fingers start a pan at the focus point, tracking the finger that
                    // just landed. A third finger, or a pointer-down while already panning, ends
                    // the pan instead.
                    if(this.trackingPointerId == MotionEvent.INVALID_POINTER_ID
                            && event.getPointerCount() == 2)
                    {
                        this.trackingPointerId = event.getPointerId(event.getActionIndex());
                        if(this.trackingPointerId != MotionEvent.INVALID_POINTER_ID) {
                            int i = event.findPointerIndex(this.trackingPointerId);
                            if(i != -1)
                                toolBegin(ToolMode.kPanTool, mScaleDetector.getFocusX(), mScaleDetector.getFocusY());
                        }
                        break;
                    }
                    if(this.trackingPointerId != MotionEvent.INVALID_POINTER_ID) {
                        if(event.findPointerIndex(this.trackingPointerId) != -1)
                            toolEnd(ToolMode.kPanTool, mScaleDetector.getFocusX(), mScaleDetector.getFocusY());
                        this.trackingPointerId = MotionEvent.INVALID_POINTER_ID;
                    }
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if(this.trackingPointerId != MotionEvent.INVALID_POINTER_ID) {
                        toolEnd(ToolMode.kPanTool, mScaleDetector.getFocusX(), mScaleDetector.getFocusY());
                        this.trackingPointerId = MotionEvent.INVALID_POINTER_ID;
                    }
                    if(listener != null)
                        listener.onTouchEventEnd();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if(this.trackingPointerId != MotionEvent.INVALID_POINTER_ID) {
                        if(event.findPointerIndex(this.trackingPointerId) != -1) {
                            move(ToolMode.kPanTool, mScaleDetector.getFocusX(), mScaleDetector.getFocusY());
                            if(listener != null)
                                listener.onRequestRender();
                        }
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // Going from three fingers to two restarts the pan, tracking pointer 0 or 1,
                    // whichever did not lift. Going from two to one ends the pan.
                    if(this.trackingPointerId == MotionEvent.INVALID_POINTER_ID
                            && event.getPointerCount() == 3) {
                        int i = event.getActionIndex();
                        this.trackingPointerId = event.getPointerId(i == 0 ? 1 : 0);
                        if(this.trackingPointerId != MotionEvent.INVALID_POINTER_ID) {
                            i = event.findPointerIndex(this.trackingPointerId);
                            if(i != -1)
                                toolBegin(ToolMode.kPanTool, mScaleDetector.getFocusX(), mScaleDetector.getFocusY());
                        }
                    }
                    else if(this.trackingPointerId != MotionEvent.INVALID_POINTER_ID) {
                        if(event.findPointerIndex(this.trackingPointerId) != -1)
                            toolEnd(ToolMode.kPanTool, mScaleDetector.getFocusX(), mScaleDetector.getFocusY());
                        this.trackingPointerId = MotionEvent.INVALID_POINTER_ID;
                    }
                    break;
            }
        }
        private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

            @Override
            public boolean onScale(ScaleGestureDetector detector)
            {
                // Maps the detector's ratio per event to a signed step. Above 1 it becomes f^5 -
                // 1, so 1.1 gives about 0.61. Below 1 it becomes 1 - 1/f^5, so 0.9 gives about
                // -0.69. Exactly 1 gives 0, so small finger movements are amplified in both
                // directions.
                double scaleFactor = detector.getScaleFactor();
                if(scaleFactor > 1.0)
                    scaleFactor = Math.pow(scaleFactor, 5.0) - 1.0;
                else
                if(scaleFactor < 1.0)
                    scaleFactor = 1.0 / (-Math.pow(scaleFactor, 5.0)) + 1.0;
                else
                    scaleFactor = 0;
                float diff = (float)(scaleFactor - totalDetal);
                pinch(detector.getFocusX(), detector.getFocusY(), diff);
                if(listener != null)
                    listener.onRequestRender();
                // Returning true marks the event as handled, so the detector measures the next
                // scale factor from here instead of from the gesture start.
                return true;
            }
        }
    }
}
