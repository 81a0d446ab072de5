/*
 * Toolbar panel listing the loaded model's layers. Create inflates it and sets the
 * ModelController, and on attach it fills a list from a LayerListAdapter built from the model
 * view's loaded model. A tap on a row passes the position to the adapter, asks for a redraw and
 * logs an analytics event.
 */
package com.welvavex.buildings.sketchup.ui.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.welvavex.buildings.sketchup.R;
import com.welvavex.buildings.sketchup.common.MMVAnalytics;
import com.welvavex.buildings.sketchup.ui.ModelController;
import com.welvavex.buildings.sketchup.ui.adapter.LayerListAdapter;

final class LayersView extends LinearLayout {
    private ModelController controller;
    private ListView layerListView;
    private LayerListAdapter layerListAdapter;

    public static LayersView Create(ModelController controller) {
        LayoutInflater inflater = LayoutInflater.from(controller.getContext());
        LayersView view = (LayersView)inflater.inflate(R.layout.toolbar_layers_view, null, false);
        view.controller = controller;
        return view;
    }

    public LayersView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (controller == null) {
            return;
        }

        // A new adapter is built on every attach, so the list reflects whatever model the
        // ModelView holds at that moment.
        layerListAdapter = new LayerListAdapter(controller.getContext(), controller.getModelView().getLoadedModel());

        layerListView = (ListView)findViewById(R.id.layers_list_view);
        layerListView.setAdapter(layerListAdapter);
        layerListView.setOnItemClickListener(new LayerClickListener());
    }

    private class LayerClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long index) {
            // The adapter applies the row's effect, and the render request makes the scene redraw
            // with that change.
            layerListAdapter.handleOnItemClick(position);
            controller.getRenderView().requestRender();
            MMVAnalytics.sendGAEvent(MMVAnalytics.GAEventCategory.kModelViewer, MMVAnalytics.GAEventAction.kLayers);
        }
    }
}
