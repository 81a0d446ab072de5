/*
 * Contract for a model viewer host: it switches the tool mode, shows helper text, and hands out
 * its render surface, toolbar, info panel, model view, current tool and Android context.
 */
package com.welvavex.buildings.sketchup.ui;

import android.content.Context;

import com.welvavex.buildings.sketchup.common.ModelViewerEnums;
import com.welvavex.buildings.sketchup.jni.ModelView;
import com.welvavex.buildings.sketchup.ui.toolbar.ToolbarView;
import com.welvavex.buildings.sketchup.ui.tools.Tool;

/**
 * ModelController
 */
public interface ModelController {
    void setToolMode(ModelViewerEnums.ToolMode mode);
    void updateHelperText(String message);

    SUGLSurfaceView getRenderView();
    ToolbarView getToolbarView();
    InfoPanelContainer getInfoPanel();
    ModelView getModelView();
    Tool getCurrentTool();
    Context getContext();
}
