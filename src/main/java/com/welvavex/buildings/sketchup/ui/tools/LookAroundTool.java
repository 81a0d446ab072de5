/*
 * Runs the look-around camera mode: creation builds a camera controller whose default is
 * look-around, a gesture detector and an eye-height info panel, then switches the model view into
 * that mode. Every touch goes to both the gesture detector and the camera controller, so taps and
 * camera drags are handled side by side. A single tap shows or hides the toolbar, and a double tap
 * is passed to the model view as a left-button double click and release. Text finished in the
 * panel is sent to the model view as user input and a redraw follows.
 */
package com.welvavex.buildings.sketchup.ui.tools;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.core.graphics.drawable.DrawableCompat;

import com.welvavex.buildings.sketchup.R;
import com.welvavex.buildings.sketchup.common.ModelViewerEnums;
import com.welvavex.buildings.sketchup.common.Utils;
import com.welvavex.buildings.sketchup.jni.JniEnums;
import com.welvavex.buildings.sketchup.jni.ModelView;
import com.welvavex.buildings.sketchup.ui.ModelController;

import java.util.EnumSet;

public class LookAroundTool extends Tool implements InfoPanelEditText.OnEditTextListener {
    private CameraController cameraController;
    private GestureDetector gestureDetector;
    private LookAroundInfoView lookAroundInfoView;
    private Resources res;

    @Override
    public void onCreate(ModelController modelController) {
        super.onCreate(modelController);
        Context context = modelController.getContext();
        res = context.getResources();

        // CameraListener answers look-around for every touch, whatever default mode the controller
        // passes in.
        cameraController = new CameraController(context, getModelView(), new CameraListener());
        cameraController.setDefaultMode(ModelViewerEnums.ToolMode.kLookAroundTool);
        gestureDetector = new GestureDetector(context, new GestureListener());

        lookAroundInfoView = LookAroundInfoView.Create(context);
        modelController.getInfoPanel().addPanel(lookAroundInfoView, res.getString(R.string.Camera_Mode_Look_Around),
            res.getDrawable(R.drawable.icon_look_around, null));
        // Finished edits in the panel come back through onEditingEnd below.
        lookAroundInfoView.setOnEditTextListener(this);
        getModelView().setToolMode(ModelViewerEnums.ToolMode.kLookAroundTool);
    }

    @Override
    public void onDestroy() {
        // Removes the panel added in onCreate before the base class tears down, so onCreate must
        // have run first or lookAroundInfoView is null.
        modelController.getInfoPanel().removePanel(lookAroundInfoView);
        super.onDestroy();
    }

    @Override
    public String getTooltip() {
        // The double-tap hint shows only until the first double tap clears the flag in
        // onDoubleTap; after that null means no tooltip.
        if (Utils.getTooltipFlag("CENTER_VIEW")) {
            return res.getString(R.string.Double_Tap_ToolTip);
        }
        return null;
    }

    @Override
    public Drawable getToolbarIcon(boolean isSelected) {
        // mutate() gives this drawable its own state, so tinting the selected icon leaves other
        // drawables from the same resource untouched.
        Drawable icon = res.getDrawable(R.drawable.icon_look_around, null).mutate();
        if (isSelected) {
            DrawableCompat.setTint(icon, res.getColor(R.color.icon_highlight_color));
        }
        return icon;
    }

    @Override
    public ModelViewerEnums.ToolMode getToolMode() {
        return ModelViewerEnums.ToolMode.kLookAroundTool;
    }

    @Override
    public void updateVCBString(String vcb) {
        // The model view's value string is shown as the eye height in the panel.
        lookAroundInfoView.updateEyeHeight(vcb);
    }

    @Override
    public void onEditingEnd(InfoPanelEditText editText) {
        String editTextString = editText.getText().toString();
        // The raw text goes to the model view unparsed, and the redraw shows whatever it made of
        // it.
        getModelView().updateUserInput(editTextString);
        requestRender();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        cameraController.onTouchEvent(event);
        // Returns true for every event, whichever handler acted on it.
        return true;
    }

    private class CameraListener implements CameraController.OnCameraListener {
        @Override
        public ModelViewerEnums.ToolMode onTouchEventBegin(MotionEvent event, ModelViewerEnums.ToolMode defaultToolMode) {
            return ModelViewerEnums.ToolMode.kLookAroundTool;
        }

        @Override
        public void onTouchEventEnd() {
        }

        @Override
        public void onRequestRender() {
            requestRender();
        }
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            modelController.getToolbarView().toggleShowHide();
            // Returning false leaves the tap unconsumed; the toolbar toggle has already happened.
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            // The first double tap clears the helper text and turns the hint flag off, so
            // getTooltip returns null from then on.
            modelController.updateHelperText(null);
            Utils.setTooltipFlag("CENTER_VIEW", false);

            EnumSet<JniEnums.EventFlagMask> eventFlagMask = EnumSet.of(JniEnums.EventFlagMask.kLeftButton);
            ModelView modelView = getModelView();
            float x = event.getX();
            float y = event.getY();
            // A double click followed by a button-up at the same point, both with the left-button
            // flag, completes the click pair in the model view.
            modelView.sendMouseEvent(JniEnums.SUMouseEvent.SU_LBUTTON_DBL_CLICK, x, y, eventFlagMask);
            modelView.sendMouseEvent(JniEnums.SUMouseEvent.SU_LBUTTON_UP, x, y, eventFlagMask);

            requestRender();
            return true;
        }
    }
}
