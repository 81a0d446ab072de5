/*
 * Toolbar panel with two lists: the model tools other than navigation, and an expandable Format,
 * Unit and Precision picker for measurements. Create inflates it and sets the ModelController, and
 * on attach it builds both adapters and seeds the units picker from the ModelView through
 * updateFromModel. A tool tap sets the controller's tool mode and closes the panel. A units choice
 * is written to the ModelView, followed by a redraw and a refresh of the current tool's display
 * and of the list.
 */
package com.welvavex.buildings.sketchup.ui.toolbar;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.welvavex.buildings.sketchup.R;
import com.welvavex.buildings.sketchup.common.MMVAnalytics;
import com.welvavex.buildings.sketchup.common.ModelViewerEnums;
import com.welvavex.buildings.sketchup.jni.ModelView;
import com.welvavex.buildings.sketchup.ui.ModelController;
import com.welvavex.buildings.sketchup.ui.adapter.ToolListAdapter;
import com.welvavex.buildings.sketchup.ui.adapter.UnitsListAdapter;

final class ModelToolsView extends LinearLayout {
    private ModelController controller;
    private ListView toolListView;
    private ToolListAdapter toolListAdapter;
    private UnitsListAdapter unitsListAdapter;
    private ExpandableListView unitsListView;
    private Resources res;

    public static ModelToolsView Create(ModelController controller) {
        LayoutInflater inflater = LayoutInflater.from(controller.getContext());
        ModelToolsView view = (ModelToolsView)inflater.inflate(R.layout.toolbar_model_tools_view, null, false);
        // Set before attach; without it onAttachedToWindow returns early and neither list gets an
        // adapter.
        view.controller = controller;
        return view;
    }

    public ModelToolsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Resources are kept for the group-title lookups in UnitsItemClickListener.
        res = context.getResources();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (controller == null) {
            return;
        }

        toolListAdapter = new ToolListAdapter(controller, false /*showNavTools*/);
        toolListView = (ListView) findViewById(R.id.tools_list_view);
        toolListView.setAdapter(toolListAdapter);
        toolListView.setOnItemClickListener(new ToolItemClickListener());

        unitsListAdapter = new UnitsListAdapter(controller.getContext());
        unitsListView = (ExpandableListView) findViewById(R.id.units_list_view);
        unitsListView.setAdapter(unitsListAdapter);
        unitsListView.setOnGroupClickListener(new UnitsGroupClickListener());
        unitsListView.setOnGroupExpandListener(new UnitsGroupExpandListener());
        unitsListView.setOnChildClickListener(new UnitsItemClickListener());

        // This runs after the units adapter exists, since updateFromModel writes into it.
        updateFromModel();
    }

    private void updateFromModel() {
        ModelView modelView = controller.getModelView();
        ModelViewerEnums.LengthFormat format = modelView.getMeasurementUnitFormat();
        ModelViewerEnums.LengthUnit unit = modelView.getMeasurementUnit();
        int precision = modelView.getMeasurementPrecision();
        // Seeding the adapter from the model makes the picker reflect the model's current format,
        // unit and precision, and notifyDataSetChanged then redraws the rows.
        unitsListAdapter.setLengthFormat(format);
        unitsListAdapter.setLengthUnit(unit);
        unitsListAdapter.setPrecision(precision);
        unitsListAdapter.notifyDataSetChanged();
    }

    private class ToolItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long index) {
            // The row position maps to a tool through the adapter that was built without
            // navigation tools.
            ModelViewerEnums.ToolMode toolMode = toolListAdapter.getToolAtPosition(position);
            controller.setToolMode(toolMode);
            controller.getToolbarView().closePanel();
        }
    }

    private class UnitsGroupClickListener implements ExpandableListView.OnGroupClickListener {
        @Override // Returns true if a group is not expandable (hence disabled).
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            // Returning true consumes the tap, so a group the adapter reports as not expandable
            // never opens.
            return !unitsListAdapter.isGroupExpandable(groupPosition);
        }
    }

    private class UnitsGroupExpandListener implements ExpandableListView.OnGroupExpandListener {
        @Override
        public void onGroupExpand(int groupPosition) {
            // Collapse the other groups (Format, Units, Precision).
            for (int i = 0; i < unitsListAdapter.getGroupCount(); ++i) {
                if (i != groupPosition) {
                    unitsListView.collapseGroup(i);
                }
            }
        }
    }

    private class UnitsItemClickListener implements ExpandableListView.OnChildClickListener {
        @Override
        public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
            ModelView modelView = controller.getModelView();
            // Groups are told apart by comparing their title with the localized Format, Unit and
            // Precision strings, so the adapter's group names must use those same resources. A
            // name that matches none changes nothing but still leads to the redraw and refreshes
            // below.
            String groupName = unitsListAdapter.getGroupName(groupPosition);
            if (groupName.equals(res.getString(R.string.Format))) {
                // After the format is set, the unit is read back from the adapter and written too,
                // so the model receives whatever unit the adapter holds alongside the new format.
                unitsListAdapter.setLengthFormat(childPosition);
                ModelViewerEnums.LengthFormat lengthFormat = unitsListAdapter.getLengthForm();
                ModelViewerEnums.LengthUnit lengthUnit = unitsListAdapter.getLengthUnit();
                modelView.setMeasurementUnitFormat(lengthFormat);
                modelView.setMeasurementUnit(lengthUnit);
                String analyticsName = lengthFormat.getLocalyticsAttrValue();
                MMVAnalytics.sendGAEvent(MMVAnalytics.GAEventCategory.kModelViewer, MMVAnalytics.GAEventAction.kFormat, analyticsName);
            } else if (groupName.equals(res.getString(R.string.Unit))) {
                unitsListAdapter.setLengthUnit(childPosition);
                ModelViewerEnums.LengthUnit lengthUnit = unitsListAdapter.getLengthUnit();
                modelView.setMeasurementUnit(lengthUnit);
                String analyticsName = lengthUnit.getLocalyticsAttrValue();
                MMVAnalytics.sendGAEvent(MMVAnalytics.GAEventCategory.kModelViewer, MMVAnalytics.GAEventAction.kUnit, analyticsName);
            } else if (groupName.equals(res.getString(R.string.Precision))) {
                // The adapter turns the child position into a precision value, and that value, not
                // the position, goes to the model and to analytics.
                unitsListAdapter.setPrecision(childPosition);
                int precision = unitsListAdapter.getPrecision();
                modelView.setMeasurementPrecision(precision);
                String analyticsName = String.valueOf(precision);
                MMVAnalytics.sendGAEvent(MMVAnalytics.GAEventCategory.kModelViewer, MMVAnalytics.GAEventAction.kPrecision, analyticsName);
            }
            // The redraw shows the new units in the scene; it, the tool refresh and the list
            // refresh run for every child tap.
            controller.getRenderView().requestRender();
            // Update the measurement display of the current tool.
            controller.getCurrentTool().updateUI();
            unitsListAdapter.notifyDataSetChanged();

            // True means is the click has been handled. False allows the group to auto expand or collapse.
            return false;
        }
    }
}
