/*
 * A camera tool for one mode fixed at construction. onCreate must run before touches or
 * getToolbarIcon, since it sets res and cameraController and puts the model view in the tool's
 * mode. Every touch goes to CameraController, which runs the gesture and calls back through
 * CameraListener to request frames and to report the end of a touch. At that end the model view is
 * put back into this tool's mode if a gesture changed it.
 */
package com.welvavex.buildings.sketchup.ui.tools;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import androidx.core.graphics.drawable.DrawableCompat;

import com.welvavex.buildings.sketchup.R;
import com.welvavex.buildings.sketchup.common.ModelViewerEnums;
import com.welvavex.buildings.sketchup.ui.ModelController;

/**
 * Orbit, pan, zoom and position camera: a one-finger drag runs the tool's camera mode, two
 * fingers pan and pinch zoom.
 */
public class NavigationTool extends Tool {
    /**
     * The camera mode this tool stands for; setToolMode passes on any mode without its own tool
     * class.
     */
    private final ModelViewerEnums.ToolMode toolMode;
    private CameraController cameraController;
    private Resources res;

    public NavigationTool(ModelViewerEnums.ToolMode toolMode) {
        this.toolMode = toolMode;
    }

    @Override
    public void onCreate(ModelController modelController) {
        super.onCreate(modelController);
        Context context = modelController.getContext();
        res = context.getResources();
        cameraController = new CameraController(context, getModelView(), new CameraListener());
        cameraController.setDefaultMode(toolMode);
        getModelView().setToolMode(toolMode);
    }

    @Override
    public String getTooltip() {
        return null;
    }

    @Override
    public Drawable getToolbarIcon(boolean isSelected) {
        // Orbit is the icon for any mode not named below.
        int iconId = R.drawable.icon_orbit;
        if (toolMode == ModelViewerEnums.ToolMode.kPanTool) {
            iconId = R.drawable.icon_pan;
        } else if (toolMode == ModelViewerEnums.ToolMode.kZoomTool) {
            iconId = R.drawable.icon_zoom;
        } else if (toolMode == ModelViewerEnums.ToolMode.kPositionCameraTool) {
            iconId = R.drawable.icon_position_camera;
        }
        // mutate() gives this drawable its own state, so the tint does not change other uses of
        // the same resource.
        Drawable icon = res.getDrawable(iconId, null).mutate();
        if (isSelected) {
            DrawableCompat.setTint(icon, res.getColor(R.color.icon_highlight_color));
        }
        return icon;
    }

    @Override
    public ModelViewerEnums.ToolMode getToolMode() {
        return toolMode;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        cameraController.onTouchEvent(event);
        // Returning true keeps the later events of the gesture coming to this view, even for
        // events the camera does not use.
        return true;
    }

    private class CameraListener implements CameraController.OnCameraListener {
        @Override
        public ModelViewerEnums.ToolMode onTouchEventBegin(MotionEvent event, ModelViewerEnums.ToolMode defaultToolMode) {
            // Each touch starts in the tool's default mode unchanged.
            return defaultToolMode;
        }

        @Override
        public void onTouchEventEnd() {
            // A two-finger pan leaves the model view in pan mode.
            if (getModelView().getToolMode() != toolMode) {
                getModelView().setToolMode(toolMode);
                requestRender();
            }
        }

        @Override
        public void onRequestRender() {
            requestRender();
        }
    }
}
