/*
 * Backs an expandable style panel with eight top-level rows: five checkbox toggles, the Edge Style
 * and Face Styles headers, and a Watermark toggle. The constructor builds every row once as a
 * mutable item object, and only the two headers own child lists, which are found by the header's
 * display string. The setters change the items' selection and enabled flags and enforce the links
 * between them: Wireframe greys out X-ray and Back Edges, Back Edges and X-ray exclude each other,
 * and the extra edge rows need Edges or Profiles. getGroupView and getChildView redraw rows from
 * those flags, and finishing an edit in one of the numeric edit boxes reports the typed text
 * through the registered EditTextListener.
 */
package com.welvavex.buildings.sketchup.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvavex.buildings.sketchup.R;
import com.welvavex.buildings.sketchup.common.Constants;
import com.welvavex.buildings.sketchup.common.ModelViewerEnums.EdgeStyle;
import com.welvavex.buildings.sketchup.common.ModelViewerEnums.FaceStyle;
import com.welvavex.buildings.sketchup.common.ModelViewerEnums.StyleType;
import com.welvavex.buildings.sketchup.common.ModelViewerEnums.ViewType;
import com.welvavex.buildings.sketchup.common.Utils;
import com.welvavex.buildings.sketchup.ui.CustomEditText;
import com.welvavex.buildings.sketchup.ui.EditTextListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adapter for populating Styles.
 * 
 *         1) OnClickListener - User can click on the edits. Edit Box gets enabled/editable.
 *            User can perform editing
 *         2) onKeyBackPressed - When User presses the Back key or ACTION_DONE, the updated
 *            value is sent to the listener
 *         3) setEditableValue - Updates the Edit Value on the UI/Layout using the native 
 *            model value
 *         4) clearLastSelectedEditTextFocus - Resets the last selected EditText Box attributes as 
 *            NON-editable/Non-focusable.
 *            
 */
public class StyleListAdapter extends BaseExpandableListAdapter implements EditTextListener {
    private Context context;
    private Resources res;
    /**
     * Group rows in display order; an item's index here is the groupPosition used everywhere else,
     * and the code reads ViewType ordinals as these positions, so that enum's order must match the
     * order added in initializeTitleItems.
     */
    private ArrayList<ListItem> titleItems;
    /**
     * Child lists keyed by the group's display name from resources; only the Edge Style and Face
     * Styles names have entries, so a lookup by a toggle group's name finds no list.
     */
    private HashMap<String, ArrayList<ListItem>> childItems;
    /**
     * Maps a StyleType ordinal to the index of that style's row inside the Face Styles child list,
     * e.g. Monochrome maps to 5 because X-ray and four styles come before it.
     */
    private HashMap<Integer, Integer> stylePositionMap;
    /**
     * Child index of the selected face style, or -1 until setStyleSelection is first called; once
     * set it is always one of stylePositionMap's values.
     */
    private int lastSelectedPosition = -1;
    /**
     * Receives onEditDone for each finished edit; it is set only through registerListener and used
     * without a null check, so it must be registered before the first edit box is closed.
     */
    private EditTextListener listener;
    /**
     * The one edit box now in edit mode, or null when there is none; ClickListener sets it and
     * both edit-finishing paths reset it to null.
     */
    private CustomEditText currentSelectedEditText = null;

    /**
     * All items are built here, so the set of rows is fixed for the adapter's life; afterwards
     * only flags and values on the items change.
     */
    public StyleListAdapter(Context context) {
        this.context = context;
        res = context.getResources();

        titleItems = new ArrayList<ListItem>();
        childItems = new HashMap<String, ArrayList<ListItem>>();
        stylePositionMap = new HashMap<Integer, Integer>();

        initializeTitleItems();
        initializeChildItems();
    }

    /**
     * Called by EditorActionListener and clearLastSelectedEditTextFocus, and the adapter is also
     * registered on each CustomEditText as its EditTextListener. It reads the EditTextTagData that
     * getChildView stored on the box, so it reports the row the box was last bound to, with the
     * text as typed rather than parsed to a number.
     */
    @Override
    public void onKeyBackPressed(CustomEditText styleEditableValue) {
        EditTextTagData editTextTag = (EditTextTagData) styleEditableValue.getTag();
        // Notify the listener of the update
        listener.onEditDone(editTextTag.groupPosition, editTextTag.childPosition,
                editTextTag.viewName, styleEditableValue.getText().toString());
    }

    /**
     * This order fixes group positions 0 to 7: toggles at 0 to 4, Edge Style at 5, Face Styles at
     * 6 and Watermark at 7; getGroupView's separator rule and the ViewType-based lookups depend on
     * these positions.
     */
    private void initializeTitleItems() {
        titleItems.add(new ToggleListItem(res.getString(R.string.SHADOWS)));
        titleItems.add(new ToggleListItem(res.getString(R.string.HIDDEN_GEOMETRY)));
        titleItems.add(new ToggleListItem(res.getString(R.string.SECTION_PLANES)));
        titleItems.add(new ToggleListItem(res.getString(R.string.SECTION_CUTS)));
        titleItems.add(new ToggleListItem(res.getString(R.string.AXES)));

        titleItems.add(new HeaderListItem(res.getString(R.string.Edge_Style),
                R.drawable.ic_edgestyle));
        titleItems.add(new HeaderListItem(res.getString(R.string.Face_Styles),
                R.drawable.ic_facestyle));

        titleItems.add(new ToggleListItem(res.getString(R.string.Watermark)));
    }

    /**
     * Edge children land at positions 0 to 6 (Edges, Back Edges, Profiles, Depth Cue, Extension,
     * Endpoints, Jitter), and EdgeStyle ordinals are used as these positions. Only Profiles, Depth
     * Cue, Extension and Endpoints get click and editor listeners, the same four rows that
     * getChildView shows an edit box for.
     */
    private void initializeChildItems() {

        String heading = res.getString(R.string.Edge_Style);
        ArrayList<ListItem> childs = new ArrayList<ListItem>();

        childs.add(new ChildListItem(res.getString(R.string.Edges_Toggle_Title), null, true, true,
                null, null));
        childs.add(new ChildListItem(res.getString(R.string.Back_Edges), R.drawable.back_edges,
                true, true, null, null));
        childs.add(new ChildListItem(res.getString(R.string.Profiles),
                R.drawable.ic_edge_profile, true, true, new ClickListener(),
                new EditorActionListener()));
        childs.add(new ChildListItem(res.getString(R.string.Depth_Cue),
                R.drawable.ic_edge_depthcue, true, true, new ClickListener(),
                new EditorActionListener()));
        childs.add(new ChildListItem(res.getString(R.string.Extension),
                R.drawable.ic_edge_extension, true, true, new ClickListener(),
                new EditorActionListener()));
        childs.add(new ChildListItem(res.getString(R.string.Endpoints), R.drawable.ic_edge_endpoints,
                true, true, new ClickListener(),
                new EditorActionListener()));
        childs.add(new ChildListItem(res.getString(R.string.Jitter), R.drawable.ic_edge_jitter,
                true, true, null, null));

        // The key is the same resource string given to the Edge Style header, which is how
        // getChild and getChildrenCount find this list later.
        childItems.put(heading, childs);

        heading = res.getString(R.string.Face_Styles);
        childs = new ArrayList<ListItem>();

        // X-ray sits at position 0, ahead of the styles, which is why the style indices start at
        // 1; FaceStyle ordinals are used as these positions.
        childs.add(new ChildListItem(res.getString(R.string.Xray), R.drawable.xray, true, true,
                null, null));

        // In the adapter, the position for a style is calculated to be the number of indices from
        // first value in the arraylist to the corresponding child item. for example,
        // Wireframe style corresponds to 1 and shaded style corresponds to 3.
        stylePositionMap.put(StyleType.WireFrame.ordinal(), childs.size());
        // Style rows are built with isToggle false, so they render with a selection mark instead
        // of a checkbox, and their chosen state lives in styleSelection rather than
        // toggleSelection.
        childs.add(new ChildListItem(res.getString(R.string.WireFrame), R.drawable.wireframe, false,
                false, null, null));
        stylePositionMap.put(StyleType.HiddenLine.ordinal(), childs.size());
        childs.add(new ChildListItem(res.getString(R.string.Hidden_Line), R.drawable.hidden_line,
                false, false, null, null));
        stylePositionMap.put(StyleType.Shaded.ordinal(), childs.size());
        childs.add(new ChildListItem(res.getString(R.string.Shaded), R.drawable.shaded, false, false,
                null, null));
        stylePositionMap.put(StyleType.ShadedTexture.ordinal(), childs.size());
        childs.add(new ChildListItem(res.getString(R.string.Shaded_Textures),
                R.drawable.shaded_textures, false, false, null, null));
        stylePositionMap.put(StyleType.Monochrome.ordinal(), childs.size());
        childs.add(new ChildListItem(res.getString(R.string.Monochrome), R.drawable.monochrome,
                false, false, null, null));

        // Transparency follows the last style and gets no map entry, so isStylePosition returns
        // false for its index 6.
        childs.add(new ChildListItem(res.getString(R.string.Enable_Transparency),
                R.drawable.transparency, true, true, null, null));

        childItems.put(heading, childs);
    }

    /**
     * Register a listener to know the result of the EditBox editing ( edit done )
     * 
     * @param listener EditTextListener
     */
    public void registerListener(EditTextListener listener) {
        // Replaces any earlier listener; only one receiver is kept.
        this.listener = listener;
    }

    /**
     * User can change the state/selection of the TitleItem ( USER INTERACTION RELATED )
     * 
     * @param groupPosition position
     * @param toggleSelection boolean
     */
    public void setTitleToggleSelection(int groupPosition, boolean toggleSelection) {

        ListItem item = getGroup(groupPosition);

        // Headers carry no toggle state, so a call for the Edge Style or Face Styles group is
        // ignored instead of failing on the cast below.
        if (item.type != ItemType.TITLE_TOGGLE) {
            return;
        }
        ToggleListItem titleItem = (ToggleListItem) item;
        titleItem.toggleSelection = toggleSelection;
    }

    /**
     * User can change the state/selection of the ChildItem ( USER INTERACTION RELATED )
     * 
     * @param groupPosition position
     * @param childPosition position
     * @param toggleSelection boolean
     */
    public void setChildToggleSelection(int groupPosition, int childPosition,
            boolean toggleSelection) {

        // Only valid for the two header groups, because getChild needs a child list; the cast
        // holds because every child is a ChildListItem.
        ChildListItem item = (ChildListItem) getChild(groupPosition, childPosition);

        item.toggleSelection = toggleSelection;

        // The order matters: the edge rules are recomputed from the new toggle value, and then the
        // Back Edges and X-ray exclusion sees it too. Example: turning Back Edges on makes
        // disableOtherPropertiesForEdge return early for that row, and then toggleBackEdgeOrXRay
        // clears X-ray's selection.
        disableOtherPropertiesForEdge(groupPosition, childPosition);
        toggleBackEdgeOrXRay(groupPosition, childPosition);
    }
    
    /**
     * Get the toggle selection of a child item.
     * 
     * @param groupPosition position
     * @param childPosition position
     * @return boolean
     */
    public boolean getChildToggleSelection(int groupPosition, int childPosition) {
        // setStyleSelection uses this to decide whether Back Edges may be enabled again after
        // leaving Wireframe.
        ChildListItem item = (ChildListItem) getChild(groupPosition, childPosition);
        return item.toggleSelection;
    }

    /**
     * Enable or Disable the child item ( USER INTERACTION RELATED )
     * 
     * @param groupPosition position
     * @param childPosition position
     * @param isEnabled boolean
     */
    private void setChildToggleEnabled(int groupPosition, int childPosition, boolean isEnabled) {
        // Changes only isEnabled and leaves toggleSelection as it was; getChildView then greys the
        // rows it checks by name and makes their edit box non-clickable.
        ChildListItem item = (ChildListItem) getChild(groupPosition, childPosition);
        item.isEnabled = isEnabled;
    }

    /**
     * Set the style selection. ( USER INTERACTION RELATED )
     * 
     * @param groupPosition The group position. FACE_STYLE.ordinal()
     * @param stylePosition The style position
     */
    public void setStyleSelection(int groupPosition, int stylePosition) {

        // Any value that is not a StyleType ordinal (a key of the map) falls back to
        // ShadedTexture.
        if (!stylePositionMap.containsKey(stylePosition)) {
            // Example: passing -1, which is never an ordinal, selects the Shaded Textures row at
            // child index 4.
            stylePosition = StyleType.ShadedTexture.ordinal();
        }

        // Holds the child index of the style being selected (3 for Shaded);
        // lastSelectedChildPosition keeps the index of the old one so it can be cleared.
        int previousSelectedChildPosition = stylePositionMap.get(stylePosition);
        int lastSelectedChildPosition = lastSelectedPosition;
        // Choosing the style that is already selected does nothing, so the enabled flags below are
        // recomputed only when the style actually changes.
        if (lastSelectedPosition != previousSelectedChildPosition) {
            // Update the view map
            updateViewMap(groupPosition, lastSelectedChildPosition, false);
            // The old row is cleared before the new one is marked, and on the first call the old
            // index is -1, which updateViewMap skips. Both calls use groupPosition, so the caller
            // must pass the Face Styles group position.
            updateViewMap(groupPosition, previousSelectedChildPosition, true);

            // Update the position
            lastSelectedPosition = previousSelectedChildPosition;

            // lastSelectedPosition is updated just above because setChildToggleSelection on Edges
            // runs disableOtherPropertiesForEdge, which reads it; with the new value it sees
            // Wireframe and disables Back Edges.
            if (stylePosition == StyleType.WireFrame.ordinal()) {
                // Select Edges and grey out X-ray and the Back Edge
                setChildToggleSelection(ViewType.EDGE_STYLE.ordinal(),
                        EdgeStyle.EDGE_TOGGLE.ordinal(), true);
                // Only isEnabled changes here; an X-ray or Back Edges selection made earlier stays
                // set while the row is greyed.
                setChildToggleEnabled(groupPosition, FaceStyle.X_RAY.ordinal(), false);
                setChildToggleEnabled(ViewType.EDGE_STYLE.ordinal(),
                        EdgeStyle.BACK_EDGE.ordinal(), false);

            } else {
                // Remove the grey from X-ray, and from Back Edge while Edges is on
                setChildToggleEnabled(groupPosition, FaceStyle.X_RAY.ordinal(), true);
                // Back Edges comes back only if Edges is checked, which is the same rule
                // disableOtherPropertiesForEdge applies to styles other than Wireframe.
                setChildToggleEnabled(ViewType.EDGE_STYLE.ordinal(),
                        EdgeStyle.BACK_EDGE.ordinal(), getChildToggleSelection(
                                ViewType.EDGE_STYLE.ordinal(), EdgeStyle.EDGE_TOGGLE.ordinal()));
            }
        }

    }

    /**
     * Set the value for a child item with Editable property ( USER INTERACTION RELATED )
     * 
     * @param groupPosition position
     * @param childPosition position
     * @param editableValue active value
     */
    public void setEditableValue(int groupPosition, int childPosition, Integer editableValue) {
        // The Integer is unboxed into an int field, so a null argument throws
        // NullPointerException. Nothing here redraws the list, so the value appears on the next
        // getChildView bind.
        ChildListItem item = (ChildListItem) getChild(groupPosition, childPosition);
        item.editableValue = editableValue;
    }

    /**
     * Update the selected style
     * 
     * @param groupPosition position
     * @param childPosition position
     * @param styleSelection active value
     */
    private void updateViewMap(int groupPosition, int childPosition, boolean styleSelection) {

        // A style has not been previously selected ( No child style is selected )
        if (childPosition == -1) {
            // -1 is the initial lastSelectedPosition, so the first setStyleSelection has nothing
            // to clear.
            return;
        }

        ChildListItem item = (ChildListItem) getChild(groupPosition, childPosition);
        item.styleSelection = styleSelection;

    }

    /**
     * Check if the position is a style position or not.
     * 
     * @param stylePosition position
     * @return true if the position belongs to a style
     */
    public boolean isStylePosition(int stylePosition) {
        // Checks the map's values, which are child indices 1 to 5, not StyleType ordinals; the int
        // is autoboxed and compared with equals.
        return stylePositionMap.containsValue(stylePosition);
    }

    /**
     * Check if the position is the last selected position
     * 
     * @param position The position of a child item.
     * @return true if the position is a style position and equals {@link #lastSelectedPosition}
     */
    public boolean checkIfLastSelectedPosition(int position) {
        // False for every index while no style has been selected, because -1 is never a map value.
        return isStylePosition(position) && (position == lastSelectedPosition);
    }

    /**
     * Runs after a toggle change; only the Edges and Profiles rows of the Edge Style group affect
     * the other edge rows, so any other group or row returns at once.
     */
    private void disableOtherPropertiesForEdge(int groupPosition, int childPosition) {
        if (groupPosition != ViewType.EDGE_STYLE.ordinal()) {
            return;
        }

        if ((childPosition != EdgeStyle.EDGE_TOGGLE.ordinal())
                && (childPosition != EdgeStyle.PROFILES.ordinal())) {
            return;
        }

        ChildListItem edgeToggleitem = (ChildListItem) getChild(groupPosition,
                EdgeStyle.EDGE_TOGGLE.ordinal());
        ChildListItem profileItem = (ChildListItem) getChild(groupPosition,
                EdgeStyle.PROFILES.ordinal());
        boolean isStyleWireframe = (lastSelectedPosition == stylePositionMap
                .get(StyleType.WireFrame.ordinal()));

        // Back Edges stays usable only while Edges is checked and the face style is not Wireframe;
        // e.g. Edges on with Shaded (index 3) enables it, and Edges on with Wireframe (index 1)
        // disables it.
        if ((edgeToggleitem.toggleSelection) && (!isStyleWireframe)) {
            setChildToggleEnabled(groupPosition, EdgeStyle.BACK_EDGE.ordinal(), true);

        } else {
            setChildToggleEnabled(groupPosition, EdgeStyle.BACK_EDGE.ordinal(), false);
        }


        // Depth Cue, Extension, Endpoints and Jitter need at least one of Edges or Profiles
        // checked; with both off all four are greyed, but their own selections are kept.
        if ((!edgeToggleitem.toggleSelection) && (!profileItem.toggleSelection)) {
            setChildToggleEnabled(groupPosition, EdgeStyle.DEPTH_CUE.ordinal(), false);
            setChildToggleEnabled(groupPosition, EdgeStyle.EXTENSION.ordinal(), false);
            setChildToggleEnabled(groupPosition, EdgeStyle.END_POINTS.ordinal(), false);
            setChildToggleEnabled(groupPosition, EdgeStyle.JITTER.ordinal(), false);

        } else {
            setChildToggleEnabled(groupPosition, EdgeStyle.DEPTH_CUE.ordinal(), true);
            setChildToggleEnabled(groupPosition, EdgeStyle.EXTENSION.ordinal(), true);
            setChildToggleEnabled(groupPosition, EdgeStyle.END_POINTS.ordinal(), true);  
            setChildToggleEnabled(groupPosition, EdgeStyle.JITTER.ordinal(), true);          
        }

    }

    /**
     * Makes Back Edges and X-ray mutually exclusive: turning one on clears the other's selection,
     * while turning one off leaves the other as it is. Both items are fetched before the branch,
     * so this relies on both header groups sitting at their ViewType positions.
     */
    private void toggleBackEdgeOrXRay(int groupPosition, int childPosition) {
        ChildListItem xrayItem = (ChildListItem) getChild(ViewType.FACE_STYLE.ordinal(),
                FaceStyle.X_RAY.ordinal());
        ChildListItem backEdgeitem = (ChildListItem) getChild(ViewType.EDGE_STYLE.ordinal(),
                EdgeStyle.BACK_EDGE.ordinal());

        if ((groupPosition == ViewType.EDGE_STYLE.ordinal())
                && (childPosition == EdgeStyle.BACK_EDGE.ordinal())) {
            if (backEdgeitem.toggleSelection) {
                xrayItem.toggleSelection = false;
            }
        } else if ((groupPosition == ViewType.FACE_STYLE.ordinal())
                && (childPosition == FaceStyle.X_RAY.ordinal())) {
            if (xrayItem.toggleSelection) {
                backEdgeitem.toggleSelection = false;
            }
        }
    }

    /**
     * The view must be a CustomEditText. Enabling makes the box focusable, gives it focus and
     * shows the cursor; disabling takes the focus and the cursor away.
     */
    private void setEditBoxAttributes(View view, boolean enable) {
        view.setFocusable(enable);
        view.setFocusableInTouchMode(enable);
        ((CustomEditText) view).setCursorVisible(enable);
        if (enable) {
            view.requestFocus();
        } else {
            view.clearFocus();
        }
    }

    /**
     * Style Group ListItem. TitleItem or HeaderItem.
     * 
     **/
    private class ListItem {
        /**
         * Text shown on the row and, for the header groups, the key into childItems.
         */
        String itemName;
        Integer icon;

        /**
         * Each subclass constructor sets it, and getGroupView, getChildView and
         * setTitleToggleSelection check it before they cast.
         */
        ItemType type;
    }

    private enum ItemType {
        HEADER, TITLE_TOGGLE, CHILD_ITEM
    }

    /**
     * Style Group ListItem - HeaderItem : No Toggle or text value associated.
     * 
     **/
    private class HeaderListItem extends ListItem {

        HeaderListItem(String headerName, Integer headerIcon) {
            itemName = headerName;
            icon = headerIcon;
            type = ItemType.HEADER;
        }
    }

    /**
     * Style Group ListItem - Title Item : TOGGLE.
     * 
     **/
    private class ToggleListItem extends ListItem {
        /**
         * Checkbox state of a top-level toggle; it starts false and changes only through
         * setTitleToggleSelection.
         */
        boolean toggleSelection;

        ToggleListItem(String headerName) {
            itemName = headerName;
            type = ItemType.TITLE_TOGGLE;
        }
    }

    /**
     * Style Group ListItem - Child Item : May or may not be ENABLED/DISABLED.
     * 
     **/
    private class ChildListItem extends ListItem {
        // Can be TOGGLE/SELECTION
        boolean isToggle;
        /**
         * When false, getChildView greys the row if it is one of the rows it checks by name, and
         * makes the edit box non-clickable; toggleSelection is left unchanged.
         */
        boolean isEnabled;
        /**
         * Checkbox state of a toggle row; toggleBackEdgeOrXRay may clear it without the user
         * touching this row.
         */
        boolean toggleSelection;
        /**
         * Single-choice mark for style rows; at most one row holds it, because setStyleSelection
         * clears the previous row before marking the new one.
         */
        boolean styleSelection;

        /* Native Model Values. */
        int editableValue;

        /**
         * Null for rows that have no edit box; getChildView still assigns it, which replaces any
         * listener left on a recycled view.
         */
        ClickListener clickListener;
        EditorActionListener editorActionListener;

        ChildListItem(String headerName, Integer headerIcon, boolean isToggle, boolean isEnabled,
                ClickListener clickListener, EditorActionListener editorActionListener) {
            itemName = headerName;
            icon = headerIcon;

            this.isToggle = isToggle;
            this.isEnabled = isEnabled;

            // Edit boxes show 0 until setEditableValue supplies a model value.
            editableValue = 0;

            this.clickListener = clickListener;
            this.editorActionListener = editorActionListener;

            type = ItemType.CHILD_ITEM;
        }
    }

    /**
     * EditTextTagData
     * 
     **/
    private class EditTextTagData {
        /**
         * Identifies the row an edit box belongs to at its latest bind; viewName is the row's
         * display text.
         */
        int groupPosition;
        int childPosition;
        String viewName;

        EditTextTagData(int groupPosition, int childPosition, String viewName) {
            this.groupPosition = groupPosition;
            this.childPosition = childPosition;
            this.viewName = viewName;
        }
    }

    /**
     * ClickListener
     * 
     **/
    private class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // getChildView makes a box clickable only while its row is checked and enabled, so
            // taps on the box of an unchecked or greyed row do nothing.
            if (!view.isClickable()) {
                return;
            }
            // Tapping a second box first closes the active one, which reports its text; tapping
            // the active box again skips this and just gives it focus again.
            if ((currentSelectedEditText != null) && (currentSelectedEditText != view)) {
                // Update selection
                clearLastSelectedEditTextFocus();
            }
            setEditBoxAttributes(view, true);
            currentSelectedEditText = (CustomEditText) view;
            Utils.showSoftKeyboard(context, view);
        }
    }

    /**
     * EditorActionListener
     * 
     **/
    private class EditorActionListener implements TextView.OnEditorActionListener {

        @Override
        public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
            // IME_ACTION_DONE comes from the keyboard's done action and IME_NULL from the Enter
            // key. Either one, in this order, closes the box, hides the keyboard, reports the
            // value and then forgets the active box.
            if ((actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_NULL)) {
                setEditBoxAttributes(view, false);
                Utils.hideSoftKeyboard(context, view);
                onKeyBackPressed((CustomEditText) view);
                currentSelectedEditText = null;
                return true;
            }

            // Other actions are not consumed, so the framework's default handling still applies.
            return false;
        }
    }

    /**
     * ViewHolder
     * 
     **/
    private static class ViewHolder {
        /**
         * Shared by group and child rows, since both inflate style_cell; each row view keeps its
         * holder in its tag.
         */
        TextView styleName;
        ImageView styleIcon;
        CheckBox checkBox;
        ImageView selectionImage;
        CustomEditText styleEditableValue;
        View listSeparator;
        ImageView dropDown;
    }

    /**
     * Get Child Id
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {

        // Child ids are just positions, so they are unique only within their group.
        return childPosition;
    }

    /**
     * Get Child View
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {

        ViewHolder holder;
        ListItem item = getChild(groupPosition, childPosition);
        String childText = item.itemName;

        // Row views are recycled, so every branch below must set each property it touches, or a
        // value from another row would show through.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = View.inflate(context, R.layout.style_cell, null);
            holder.styleName = (TextView) convertView.findViewById(R.id.tv_accountName);
            holder.styleIcon = (ImageView) convertView.findViewById(R.id.style_icon);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_styles);
            holder.selectionImage = (ImageView) convertView.findViewById(R.id.iv_accountSelected);
            holder.dropDown = (ImageView) convertView.findViewById(R.id.group_indicator);
            holder.listSeparator = convertView.findViewById(R.id.list_separator);

            holder.styleEditableValue = (CustomEditText) convertView
                    .findViewById(R.id.style_value_tv);
            // Set only when the row is first built, and it stays on the box through recycling.
            holder.styleEditableValue.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.styleEditableValue.registerListener(this);
        
        // The tag is replaced on every bind because a recycled box may now sit on a different row;
        // onKeyBackPressed reads it to know which row was edited.
        holder.styleEditableValue.setTag(new EditTextTagData(groupPosition, childPosition, childText));

        holder.styleName.setText(childText);


        if (item.type == ItemType.CHILD_ITEM) {
            ChildListItem childItem = (ChildListItem) item;
            holder.styleEditableValue.setOnClickListener(childItem.clickListener);
            holder.styleEditableValue.setOnEditorActionListener(childItem.editorActionListener);
            holder.styleIcon.setVisibility(View.VISIBLE);
            holder.dropDown.setVisibility(View.GONE);
            if (childItem.isToggle) {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.selectionImage.setVisibility(View.GONE);
                holder.checkBox.setChecked(childItem.toggleSelection);
                // A checked and enabled row shows its value box highlighted and bold and lets it
                // be tapped; otherwise the box is plain and ignores taps, which ClickListener
                // checks through isClickable.
                if ((childItem.toggleSelection) && (childItem.isEnabled)) {
                    Utils.setBackgroundToView(holder.styleEditableValue,
                            res.getDrawable(R.drawable.edit_box_selected_background));
                    holder.styleName.setTypeface(Constants.fontbold);
                    holder.styleEditableValue.setTypeface(Constants.fontbold);
                    holder.styleEditableValue.setClickable(true);
                } else {
                    Utils.setBackgroundToView(holder.styleEditableValue,
                            res.getDrawable(R.drawable.edit_box_background));
                    holder.styleName.setTypeface(Constants.fontRegular);
                    holder.styleEditableValue.setTypeface(Constants.fontRegular);
                    holder.styleEditableValue.setClickable(false);
                }

                // Rows are matched by display text, so greying applies only to these six names;
                // every other toggle row always shows normal colours and an enabled checkbox.
                if (childText.equals(res.getString(R.string.Xray))
                        || childText.equals(res.getString(R.string.Back_Edges))
                        || childText.equals(res.getString(R.string.Depth_Cue))
                        || childText.equals(res.getString(R.string.Extension))
                        || childText.equals(res.getString(R.string.Endpoints))
                        || childText.equals(res.getString(R.string.Jitter))) {
                    holder.checkBox.setEnabled(childItem.isEnabled);
                    if (childItem.isEnabled) {
                        holder.styleName.setTextColor(res.getColor(R.color.collection_border));
                        holder.styleEditableValue.setTextColor(res.getColor(R.color.collection_border));
                    } else {
                        holder.styleName
                                .setTextColor(res.getColor(R.color.collectiontile_fillcolor));
                        holder.styleEditableValue.setTextColor(res
                                .getColor(R.color.collectiontile_fillcolor));
                    }
                } else {
                    holder.styleName.setTextColor(res.getColor(R.color.collection_border));
                    holder.styleEditableValue.setTextColor(res.getColor(R.color.collection_border));
                    holder.checkBox.setEnabled(true);
                }

                // These four names are the rows built with edit listeners; the box shows
                // editableValue as a decimal string, which is 0 until it is set.
                if (childText.equals(res.getString(R.string.Profiles))
                        || childText.equals(res.getString(R.string.Depth_Cue))
                        || childText.equals(res.getString(R.string.Extension))
                        || childText.equals(res.getString(R.string.Endpoints))) { // Note : Edit Box Enable property
                    holder.styleEditableValue.setVisibility(View.VISIBLE);
                    holder.styleEditableValue.setText(String.valueOf(childItem.editableValue));
                } else {
                    holder.styleEditableValue.setVisibility(View.GONE);
                }
            } else {
                holder.checkBox.setVisibility(View.GONE);

                holder.styleName.setTextColor(res.getColor(R.color.collection_border));

                // Style rows show the selection mark and a bold name only on the row that
                // setStyleSelection marked.
                if (childItem.styleSelection) {
                    holder.selectionImage.setVisibility(View.VISIBLE);
                    holder.styleName.setTypeface(Constants.fontbold);
                } else {
                    holder.selectionImage.setVisibility(View.GONE);
                    holder.styleName.setTypeface(Constants.fontRegular);
                }

                holder.styleEditableValue.setVisibility(View.GONE);
            }

            // The Edges row has no icon, so the image is cleared instead of keeping one from a
            // recycled row.
            if (childItem.icon != null) {
                holder.styleIcon.setImageDrawable(res.getDrawable(childItem.icon));
            } else {
                holder.styleIcon.setImageDrawable(null);
            }
        }

        int padding = res.getDimensionPixelOffset(R.dimen.toolbar_panel_margin);
        // Manually reset padding for Style Icon
        holder.styleIcon.setPadding(padding, 0, 0, 0);

        // Only the first child of each group shows the separator line.
        holder.listSeparator.setVisibility((childPosition == 0) ? View.VISIBLE : View.GONE);

        return convertView;
    }

    /**
     * Get Children Count
     */
    @Override
    public int getChildrenCount(int groupPosition) {

        ListItem item = titleItems.get(groupPosition);

        ArrayList<ListItem> childList = childItems.get(item.itemName);

        // Toggle groups have no child list, so they report zero children.
        if (childList == null) {
            return 0;
        }

        return childList.size();
    }

    /**
     * Get Group
     */
    @Override
    public ListItem getGroup(int groupPosition) {

        return titleItems.get(groupPosition);
    }

    /**
     * Get Group Count
     */
    @Override
    public int getGroupCount() {
        return titleItems.size();
    }

    /**
     * Get Group Id
     */
    @Override
    public long getGroupId(int groupPosition) {

        return groupPosition;
    }

    /**
     * Get Group View
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {

        ViewHolder holder;

        ListItem item = getGroup(groupPosition);

        String headerText = item.itemName;

        if (convertView == null) {
            holder = new ViewHolder();

            convertView = View.inflate(context, R.layout.style_cell, null);
            holder.styleName = (TextView) convertView.findViewById(R.id.tv_accountName);
            holder.styleIcon = (ImageView) convertView.findViewById(R.id.style_icon);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_styles);
            holder.selectionImage = (ImageView) convertView.findViewById(R.id.iv_accountSelected);
            holder.dropDown = (ImageView) convertView.findViewById(R.id.group_indicator);
            holder.listSeparator = convertView.findViewById(R.id.list_separator);
            holder.styleEditableValue = (CustomEditText) convertView
                    .findViewById(R.id.style_value_tv);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.styleName.setText(headerText);

        if (item.type == ItemType.HEADER) {
            HeaderListItem headerItem = (HeaderListItem) item;
            // The parent must be an ExpandableListView; its expanded state picks the chevron,
            // pointing up when the group is expanded and down when it is collapsed.
            ExpandableListView eViews = (ExpandableListView) parent;

            holder.checkBox.setVisibility(View.GONE);
            holder.selectionImage.setVisibility(View.GONE);
            holder.styleIcon.setVisibility(View.VISIBLE);
            holder.styleIcon.setImageDrawable(res.getDrawable(headerItem.icon));
            holder.styleName.setTypeface(Constants.fontbold);

            holder.dropDown.setVisibility(View.VISIBLE);
            if (eViews.isGroupExpanded(groupPosition)) {
                holder.dropDown.setImageDrawable(res.getDrawable(R.drawable.ic_chevron_up));
            } else {
                holder.dropDown.setImageDrawable(res.getDrawable(R.drawable.ic_chevron_down));
            }
        } else if (item.type == ItemType.TITLE_TOGGLE) {
            ToggleListItem toggleItem = (ToggleListItem) item;

            holder.checkBox.setVisibility(View.VISIBLE);
            holder.selectionImage.setVisibility(View.GONE);
            // Watermark is the only toggle group with an icon; it is found by ViewType.WATERMARK's
            // ordinal, which must equal its position 7.
            if (groupPosition == ViewType.WATERMARK.ordinal()) {
                holder.styleIcon.setVisibility(View.VISIBLE);
                holder.styleIcon.setImageDrawable(res.getDrawable(R.drawable.ic_watermark));
            } else {
                holder.styleIcon.setVisibility(View.GONE);
            }
            holder.styleName.setTypeface(Constants.fontbold);

            holder.dropDown.setVisibility(View.GONE);
            holder.checkBox.setChecked(toggleItem.toggleSelection);
        }

        holder.styleEditableValue.setVisibility(View.GONE);

        // Groups 0 to 3 draw no separator, so the line appears from the Axes row at position 4
        // onward.
        holder.listSeparator.setVisibility((groupPosition <= 3) ? View.GONE : View.VISIBLE);

        return convertView;
    }

    /**
     * Has Stable Ids
     */
    @Override
    public boolean hasStableIds() {
        // False because the ids are positions, which do not identify an item across data changes.
        return false;
    }

    /**
     * Is Child Selectable
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child, including style rows and greyed rows, reports itself selectable to the
        // list.
        return true;
    }

    /**
     * Get Child
     */
    @Override
    public ListItem getChild(int groupPosition, int childPosition) {

        ListItem item = titleItems.get(groupPosition);

        // Only the header groups have a list here, so callers must pass the Edge Style or Face
        // Styles position and a child index from 0 to 6.
        return childItems.get(item.itemName).get(childPosition);
    }

    /**
     * Closes the active edit box and reports its current text as if editing had finished; unlike
     * EditorActionListener it does not hide the keyboard, and it does nothing when no box is
     * active.
     */
    public void clearLastSelectedEditTextFocus() {
        if (currentSelectedEditText != null) {
            setEditBoxAttributes(currentSelectedEditText, false);
            onKeyBackPressed(currentSelectedEditText);
            currentSelectedEditText = null;
        }
    }

    /**
     * Edit Done
     */
    @Override
    public void onEditDone(int position, int childPosition, String viewName, String value) {
    }
}
