/*
 * Backs a scene picker whose first seven entries are fixed camera views built from string
 * resources, followed by user scenes loaded by name. loadSceneNames drops previous user scenes and
 * appends the new ones, leaving the fixed block intact. setSceneSelection marks one user scene,
 * unmarks the one marked before and redraws. getView shows a check on the marked row, bold text
 * for fixed views and regular text for user scenes, and hides the divider above the first row.
 */
package com.welvavex.buildings.sketchup.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvavex.buildings.sketchup.R;
import com.welvavex.buildings.sketchup.common.Constants;

import java.util.ArrayList;

/**
 * Adapter for Scene selector
 * 
 */
public class SceneListAdapter extends BaseAdapter {

    private ArrayList<SceneItem> sceneList = new ArrayList<>();
    private LayoutInflater layoutInflater;
    /**
     * Positions below this count are fixed views; positions at or above it are user scenes.
     */
    private final int numStandardViews;
    /**
     * Position of the user scene currently marked; 0 means none, since position 0 is a fixed view
     * that is never marked.
     */
    private int lastSelectedScene;

    private class SceneItem {
        boolean selection;
        String name;

        SceneItem(String name, boolean selection) {
            this.name = name;
            this.selection = selection;
        }
    }
    /**
     * @param context
     */
    public SceneListAdapter(Context context) {
        final Resources resources = context.getResources();
        layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        sceneList.add(new SceneItem(resources.getString(R.string.Top), false));
        sceneList.add(new SceneItem(resources.getString(R.string.Bottom), false));
        sceneList.add(new SceneItem((resources.getString(R.string.Front)), false));
        sceneList.add(new SceneItem((resources.getString(R.string.Back)), false));
        sceneList.add(new SceneItem((resources.getString(R.string.Left)), false));
        sceneList.add(new SceneItem((resources.getString(R.string.Right)), false));
        sceneList.add(new SceneItem((resources.getString(R.string.Iso)), false));
        // Taken after the seven fixed entries are added, so it is 7.
        numStandardViews = sceneList.size();
    }

    public void loadSceneNames(String[] sceneNames) {

        // Reset the user (named) scenes
        while (sceneList.size() > numStandardViews) {
            sceneList.remove(sceneList.size()-1);
        }
        
        // The new entries all start unmarked, so the stored position is reset to a fixed view
        // rather than left pointing at a removed or renumbered scene.
        lastSelectedScene = 0;

        // Add the user scenes names, if any.
        for (int i = 0; i < sceneNames.length; i++) {
            sceneList.add(new SceneItem(sceneNames[i], false));
        }
    }

    public int getNumStandardViews() {
        return numStandardViews;
    }

    /**
     * Sets the selected scene
     * 
     * @param position
     *            of the selected scene
     */
    public void setSceneSelection(int position) {
        // Fixed views are never marked, and repeating the current selection skips the work and the
        // redraw. Example: last 0, position 8 unmarks item 0 (already unmarked), marks item 8 and
        // stores 8.
        if ((position >= numStandardViews) && (position != lastSelectedScene)) {
            updateSceneMap(lastSelectedScene, false);
            updateSceneMap(position, true);
            lastSelectedScene = position;
            notifyDataSetChanged();
        }
    }

    public void setSceneSelection(String sceneName) {
        // Just check the user scenes. Standard scenes will never be renamed.
        for (int i=numStandardViews; i < sceneList.size(); i++) {
            if (sceneList.get(i).name.equals(sceneName)) {
                setSceneSelection(i);
                return;
            }
        }         
    }
    
    private void updateSceneMap(int position, Boolean enableSelection) {
        SceneItem sceneItem = getItem(position);
        sceneItem.selection = enableSelection;
    }
 
    public int getCount() {
        return sceneList.size();
    }

    public SceneItem getItem(int position) {
        return sceneList.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        SceneItem sceneItem = getItem(position);
        String sceneName = sceneItem.name;
        Boolean selected = sceneItem.selection;

        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.scene_cell, parent, false);
        }

        // Visibility is set both ways because a recycled row may still show another row's mark.
        if (selected) {
            convertView.findViewById(R.id.iv_sceneSelected).setVisibility(View.VISIBLE);
        }
        else {
            convertView.findViewById(R.id.iv_sceneSelected).setVisibility(View.GONE);
        }
        TextView sceneText = (TextView) convertView.findViewById(R.id.tv_sceneName);
        sceneText.setText(sceneName);
        // Fixed views (positions 0 to 6) are bold, user scenes regular.
        if (position < numStandardViews) {
            sceneText.setTypeface(Constants.fontbold);
        }
        else {
            sceneText.setTypeface(Constants.fontRegular);            
        }

        // hide top divider for first item
        View listSeparator = convertView.findViewById(R.id.list_separator);
        listSeparator.setVisibility((position == 0) ? View.GONE : View.VISIBLE);

        return convertView;
    }
}
