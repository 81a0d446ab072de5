/*
 * Drives the move mode: every touch goes to a camera controller, and when the controller's default
 * for a touch is orbit, the listener first tries move mode with a synthetic left-button down. If
 * the model then has a selection, the touch is handled as a move; otherwise orbit mode is set and
 * sent its own button down. Creation sets the pick aperture, switches the model view to move mode
 * and clears the selection, and each touch end puts the model view back in move mode.
 */
package com.welvavex.buildings.sketchup.ui.tools;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import androidx.core.graphics.drawable.DrawableCompat;

import com.welvavex.buildings.sketchup.R;
import com.welvavex.buildings.sketchup.common.ModelViewerEnums;
import com.welvavex.buildings.sketchup.common.Utils;
import com.welvavex.buildings.sketchup.jni.JniEnums;
import com.welvavex.buildings.sketchup.ui.ModelController;

import java.util.EnumSet;

public class MoveTool extends Tool {
    private CameraController cameraController;
    private Resources res;

    @Override
    public void onCreate(ModelController modelController) {
        super.onCreate(modelController);
        Context context = modelController.getContext();
        res = context.getResources();
        cameraController = new CameraController(context, getModelView(), new CameraListener());

        final float BUFFER_THICKNESS = 6; // dp
        int pickAperture = (int)(BUFFER_THICKNESS * res.getDisplayMetrics().density); // px
        getModelView().setDefaultPickAperture(pickAperture);
        getModelView().setToolMode(ModelViewerEnums.ToolMode.kMoveTool);
        // With the selection emptied, only a touch handled after this point can produce the
        // selection that onTouchEventBegin checks.
        getModelView().getLoadedModel().getSelectionSet().clear();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public String getTooltip() {
        if (Utils.getTooltipFlag("MOVE_TOOLTIP")) {
            return res.getString(R.string.Move_Section_Plane_ToolTip);
        }
        return null;
    }

    @Override
    public Drawable getToolbarIcon(boolean isSelected) {
        Drawable icon = res.getDrawable(R.drawable.icon_move, null).mutate();
        if (isSelected) {
            DrawableCompat.setTint(icon, res.getColor(R.color.icon_highlight_color));
        }
        return icon;
    }

    @Override
    public ModelViewerEnums.ToolMode getToolMode() {
        return ModelViewerEnums.ToolMode.kMoveTool;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // There is no gesture detector here; all handling goes through the camera controller and
        // its listener.
        cameraController.onTouchEvent(event);
        return true;
    }

    private class CameraListener implements CameraController.OnCameraListener {
        @Override
        public ModelViewerEnums.ToolMode onTouchEventBegin(MotionEvent event, ModelViewerEnums.ToolMode defaultToolMode) {
            // Only orbit-default touches are tried as moves; any other default is returned
            // unchanged.
            if (defaultToolMode == ModelViewerEnums.ToolMode.kOrbitTool) {
                startToolMode(event, ModelViewerEnums.ToolMode.kMoveTool);
                // The selection is checked after the move-mode button down. With one, move mode is
                // returned and the hint is turned off for good; without one, orbit mode is set
                // with its own button down and orbit is returned.
                if (getModelView().getLoadedModel().getSelectionSet().hasSelection()) {
                    modelController.updateHelperText(null);
                    Utils.setTooltipFlag("MOVE_TOOLTIP", false);
                    return ModelViewerEnums.ToolMode.kMoveTool;
                } else {
                    startToolMode(event, ModelViewerEnums.ToolMode.kOrbitTool);
                }
            }
            return defaultToolMode;
        }

        @Override
        public void onTouchEventEnd() {
            // Touches that ran as orbit leave the model view in orbit mode; it is set back to
            // move, with a redraw, only when it changed.
            if (getModelView().getToolMode() != ModelViewerEnums.ToolMode.kMoveTool) {
                getModelView().setToolMode(ModelViewerEnums.ToolMode.kMoveTool);
                requestRender();
            }
        }

        @Override
        public void onRequestRender() {
            requestRender();
        }

        /**
         * The mode is set before the button down so the model view handles the down in that mode.
         */
        private void startToolMode(MotionEvent event, ModelViewerEnums.ToolMode toolMode) {
            getModelView().setToolMode(toolMode);
            getModelView().sendMouseEvent(JniEnums.SUMouseEvent.SU_LBUTTON_DOWN, event.getX(), event.getY(), EnumSet.of(JniEnums.EventFlagMask.kLeftButton));
        }
    }
}
