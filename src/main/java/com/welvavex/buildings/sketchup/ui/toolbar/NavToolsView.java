/*
 * Toolbar panel listing the navigation tools. Create inflates it and sets the ModelController, and
 * on attach a ToolListAdapter built with navigation tools fills the list. A tap maps the row to a
 * tool mode: zoom to extents runs once on the ModelView and redraws, while any other mode becomes
 * the controller's tool mode. In both cases an analytics event may be sent and the panel closes.
 */
package com.welvavex.buildings.sketchup.ui.toolbar;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.welvavex.buildings.sketchup.R;
import com.welvavex.buildings.sketchup.common.MMVAnalytics;
import com.welvavex.buildings.sketchup.common.ModelViewerEnums;
import com.welvavex.buildings.sketchup.ui.ModelController;
import com.welvavex.buildings.sketchup.ui.adapter.ToolListAdapter;

final class NavToolsView extends LinearLayout {
    private ModelController controller;
    private ListView toolListView;
    private ToolListAdapter toolListAdapter;
    private Resources res;

    public static NavToolsView Create(ModelController controller) {
        LayoutInflater inflater = LayoutInflater.from(controller.getContext());
        NavToolsView view = (NavToolsView)inflater.inflate(R.layout.toolbar_nav_tools_view, null, false);
        view.controller = controller;
        return view;
    }

    public NavToolsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        res = context.getResources();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Panels inflated without Create have no controller and get no adapter or listener.
        if (controller == null) {
            return;
        }

        // Passing true asks the ToolListAdapter for the navigation tool set, the counterpart of
        // the false used by the model tools panel.
        toolListAdapter = new ToolListAdapter(controller, true /*showNavTools*/);
        toolListView = (ListView) findViewById(R.id.tools_list_view);
        toolListView.setAdapter(toolListAdapter);
        toolListView.setOnItemClickListener(new ToolItemClickListener());
    }

    private class ToolItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long index) {
            ModelViewerEnums.ToolMode toolMode = toolListAdapter.getToolAtPosition(position);
            // Zoom to extents acts at once instead of becoming a mode, so the current tool stays
            // in effect; the redraw shows the new camera.
            if (toolMode == ModelViewerEnums.ToolMode.kZoomExtentsTool) {
                controller.getModelView().zoomToExtents();
                controller.getRenderView().requestRender();
                MMVAnalytics.sendGAEvent(MMVAnalytics.GAEventCategory.kModelViewer, MMVAnalytics.GAEventAction.kZoomToExtentUsed);
            } else {
                controller.setToolMode(toolMode);
                sendGAEventForToolMode(toolMode);
            }
            // Closing runs after either branch, so every tap dismisses the panel.
            controller.getToolbarView().closePanel();
        }

        /**
         * Only orbit, look around, pan, zoom and position camera send an event here, and other
         * modes send none; orbit's event carries no value, while the rest pass "Yes".
         */
        private void sendGAEventForToolMode(ModelViewerEnums.ToolMode toolMode) {
            if(toolMode == ModelViewerEnums.ToolMode.kOrbitTool){
                MMVAnalytics.sendGAEvent(MMVAnalytics.GAEventCategory.kModelViewer, MMVAnalytics.GAEventAction.kOrbit);
            }
            else if (toolMode == ModelViewerEnums.ToolMode.kLookAroundTool) {
                MMVAnalytics.sendGAEvent(MMVAnalytics.GAEventCategory.kModelViewer, MMVAnalytics.GAEventAction.kLookAround,
                        "Yes");
            } else if (toolMode == ModelViewerEnums.ToolMode.kPanTool) {
                MMVAnalytics.sendGAEvent(MMVAnalytics.GAEventCategory.kModelViewer, MMVAnalytics.GAEventAction.kPan,
                        "Yes");
            } else if (toolMode == ModelViewerEnums.ToolMode.kZoomTool) {
                MMVAnalytics.sendGAEvent(MMVAnalytics.GAEventCategory.kModelViewer, MMVAnalytics.GAEventAction.Kzoom,
                        "Yes");
            } else if (toolMode == ModelViewerEnums.ToolMode.kPositionCameraTool) {
                MMVAnalytics.sendGAEvent(MMVAnalytics.GAEventCategory.kModelViewer, MMVAnalytics.GAEventAction.kPositionCamera,
                        "Yes");
            }
        }
    }
}
