/*
 * Builds a fixed list of tool rows from a ModelController and draws them in a list view. The
 * constructor fills the list once, with either six camera tools or three measuring and editing
 * tools, and loads each row's label and icons from resources. getView draws a row and asks the
 * controller for its current tool each time, so a row shows the selected-icon view only for the
 * tool that is current when that row is bound. Lookups by position return null or an empty string
 * outside the range, but getView expects a valid position.
 */
package com.welvavex.buildings.sketchup.ui.adapter;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.welvavex.buildings.sketchup.R;
import com.welvavex.buildings.sketchup.common.Constants;
import com.welvavex.buildings.sketchup.common.ModelViewerEnums.ToolMode;
import com.welvavex.buildings.sketchup.ui.ModelController;
import com.welvavex.buildings.sketchup.ui.tools.Tool;

import java.util.ArrayList;

/**
 * The ToolListAdapter is the adapter for the list of all tools
 */
public class ToolListAdapter extends BaseAdapter {

    private static final String LOG_TAG = "MMV_" + ToolListAdapter.class.getSimpleName();

    /**
     * Display order: a row's position is its index here, and getToolAtPosition and getItem read it
     * the same way.
     */
    private ArrayList<ItemData> toolList = new ArrayList<>();
    /**
     * Stays null when loading the selector XML throws in the constructor.
     */
    private ColorStateList colorStateList;
    private Resources res;
    private ModelController controller;
    private LayoutInflater mLayoutInflater;

    /**
     * Inner, not static, because it reads the outer res field, so res must be set before any
     * ItemData is built; the constructor assigns it before adding rows.
     */
    private class ItemData {
        Drawable itemIcon;
        String itemText;
        Drawable itemTappedIcon;
        ToolMode toolMode;

        ItemData(ToolMode mode, int resTextStringId, int resIconId) {
            toolMode = mode;
            itemText = res.getString(resTextStringId);
            // The plain icon is loaded on its own. Drawables loaded from the same resource share
            // state, so the tapped copy calls mutate() before tinting to keep the tint off this
            // icon.
            itemIcon = res.getDrawable(resIconId, null);
            // The tapped icon is a copy of the icon tinted with the highlight color
            itemTappedIcon = res.getDrawable(resIconId, null).mutate();
            DrawableCompat.setTint(itemTappedIcon, res.getColor(R.color.icon_highlight_color));
        }
    }

    /**
     * Construct the adapter
     *
     * @param controller the controller for the activity
     */
    public ToolListAdapter(ModelController controller, boolean showCameraTools) {
        this.controller = controller;
        // Must run before the ItemData rows below are created, since their constructor reads res.
        res = controller.getContext().getResources();
        mLayoutInflater = LayoutInflater.from(controller.getContext());

        try {
            // A parse failure is only logged, leaving colorStateList null; construction still goes
            // on and fills the list.
            colorStateList = ColorStateList.createFromXml(res, res.getXml(R.color.settings_row_selector));
        } catch (Exception e) {
            Log.e(LOG_TAG, "setTextColor - caught exception", e);
        }

        // Picks one of two fixed sets: true gives six camera rows (orbit through look-around),
        // false gives three rows (measure, move, select).
        if (showCameraTools) {
            toolList.add(new ItemData(ToolMode.kOrbitTool, R.string.Orbit, R.drawable.icon_orbit));
            toolList.add(new ItemData(ToolMode.kPanTool, R.string.Pan, R.drawable.icon_pan));
            toolList.add(new ItemData(ToolMode.kZoomTool, R.string.Zoom, R.drawable.icon_zoom));
            toolList.add(new ItemData(ToolMode.kZoomExtentsTool, R.string.Zoom_extents, R.drawable.icon_zoom_extents));
            toolList.add(new ItemData(ToolMode.kPositionCameraTool, R.string.Position_Camera, R.drawable.icon_position_camera));
            toolList.add(new ItemData(ToolMode.kLookAroundTool, R.string.Camera_Mode_Look_Around, R.drawable.icon_look_around));
        } else {
            toolList.add(new ItemData(ToolMode.kMeasureTool, R.string.Tape_Measure, R.drawable.icon_tape_measure));
            toolList.add(new ItemData(ToolMode.kMoveTool, R.string.Move_section_plane, R.drawable.icon_move));
            toolList.add(new ItemData(ToolMode.kSelectTool, R.string.Select, R.drawable.icon_selection_normal));
        }
    }

    /**
     * Checks if we have a certain tool
     */
    public boolean hasToolMode(ToolMode toolMode) {
        // A linear scan by identity over at most six rows.
        for (ItemData itemData : toolList) {
            if (itemData.toolMode == toolMode)
                return true;
        }
        return false;
    }

    public ToolMode getToolAtPosition(int position) {
        // Guards the range, so for example position 3 with the three-row set returns null instead
        // of throwing.
        return position >= 0 && position < toolList.size() ? toolList.get(position).toolMode : null;
    }

    @Override
    public int getCount() {
        return toolList.size();
    }

    @Override
    public String getItem(int position) {
        // Out of range gives an empty string rather than an exception.
        return position >= 0 && position < toolList.size() ? toolList.get(position).itemText : "";
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids don't tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Unlike getItem, there is no range check here, so a bad position throws
        // IndexOutOfBoundsException.
        ItemData data = toolList.get(position);

        // Inflate a new row when there is no view to reuse
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.tool_list_row, parent, false);
        }

        // The separator shows under every row except the last; with three rows, positions 0 and 1
        // show it and 2 hides it. Both branches set it because a reused row keeps the visibility
        // it had before.
        if (position < toolList.size() - 1) {
            convertView.findViewById(R.id.list_separator).setVisibility(View.VISIBLE);
        } else {
            convertView.findViewById(R.id.list_separator).setVisibility(View.GONE);
        }

        ImageView imageView = convertView.findViewById(R.id.item_icon);
        imageView.setImageDrawable(data.itemIcon);

        // Set the text
        TextView textView = convertView.findViewById(R.id.item_text);
        textView.setText(data.itemText);
        textView.setTypeface(Constants.fontRegular);

        // The View checkmark is visible, if we have selected the tool
        Tool selectedTool = controller.getCurrentTool();

        // The current tool is read on each bind, so a row shows a tool change only after it is
        // bound again; a null current tool hides the mark on every row.
        if (selectedTool != null && data.toolMode == selectedTool.getToolMode()) {
            convertView.findViewById(R.id.item_selected_icon).setVisibility(View.VISIBLE);
        } else {
            convertView.findViewById(R.id.item_selected_icon).setVisibility(View.GONE);
        }

        return convertView;
    }
}
