/*
 * Builds the Styles toolbar panel, an expandable list of display settings: face style choice,
 * X-ray and transparency, edge options with numeric widths and lengths, and view-wide toggles such
 * as shadows and axes. Create inflates the panel and stores the controller. onAttachedToWindow
 * then builds the adapter, registers this view for numeric edit callbacks, fills the adapter with
 * updateFromModel, and attaches the listeners and adapter to the list. Group clicks, child clicks
 * and onEditDone each apply a change to the ModelView, request a render and reload the whole
 * adapter from the model, so the list always mirrors the model rather than its own edits. Rows are
 * identified by comparing their label text with string resources.
 */
package com.welvavex.buildings.sketchup.ui.toolbar;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvavex.buildings.sketchup.R;
import com.welvavex.buildings.sketchup.common.MMVAnalytics;
import com.welvavex.buildings.sketchup.common.MMVAnalytics.GAEventAction;
import com.welvavex.buildings.sketchup.common.ModelViewerEnums.EdgeStyle;
import com.welvavex.buildings.sketchup.common.ModelViewerEnums.FaceStyle;
import com.welvavex.buildings.sketchup.common.ModelViewerEnums.StyleType;
import com.welvavex.buildings.sketchup.common.ModelViewerEnums.ViewType;
import com.welvavex.buildings.sketchup.jni.ModelView;
import com.welvavex.buildings.sketchup.jni.StyleParams;
import com.welvavex.buildings.sketchup.ui.CustomEditText;
import com.welvavex.buildings.sketchup.ui.EditTextListener;
import com.welvavex.buildings.sketchup.ui.ModelController;
import com.welvavex.buildings.sketchup.ui.ModelViewerActivity;
import com.welvavex.buildings.sketchup.ui.adapter.StyleListAdapter;

/**
  * StylesView implements the Styles panel on the Model Viewer toolbar.
  *
  */
final class StylesView extends LinearLayout implements EditTextListener {
    // alert codes used while validating numeric input
    private static final int ALERT_OUT_OF_RANGE = 131;
    /**
     * onEditDone treats 0 as "no alert", so these codes must stay non-zero and distinct from each
     * other.
     */
    private static final int ALERT_ENTER_INTEGER = 132;

    private ModelController controller;
    private Resources res;
    private ExpandableListView stylesList;
    private StyleListAdapter styleListAdapter;

    /**
     * Factory function.  Create and initialize the styles panel.
     */
    public static StylesView Create(ModelController controller){
        LayoutInflater factory = LayoutInflater.from(controller.getContext());
        StylesView view = (StylesView)factory.inflate(R.layout.toolbar_styles_view,null,false);
        // Assigned only after inflation. onAttachedToWindow returns early for a panel that was
        // inflated any other way.
        view.controller = controller;
        return view;
    }

    public StylesView(Context context, AttributeSet attributes){
        super(context,attributes);

        this.res = context.getResources();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // the controller is only set when the view is created through Create()
        if ( controller == null ) {
            return;
        }

        // The adapter is filled by updateFromModel before it is attached to the list further down.
        // That update ends with notifyDataSetChanged.
        styleListAdapter = new StyleListAdapter(controller.getContext());
        styleListAdapter.registerListener(this);

        updateFromModel();

        stylesList = (ExpandableListView)findViewById(R.id.styles_list_view);
        stylesList.setOnGroupClickListener(new GroupItemClickListener());
        stylesList.setOnChildClickListener(new ChildItemClickListener());
        stylesList.setAdapter(styleListAdapter);
    }

    /**
     * Update the UI in this view based on data from the model.
     */
    private void updateFromModel() {
        // getRenderStyle fills this object as an out-parameter. The same copy supplies the face
        // style selection and the X-ray and transparency flags.
        StyleParams styleParams = new StyleParams();
        ModelView modelView = controller.getModelView();

        modelView.getRenderStyle(styleParams);

        // Group indexes are ViewType ordinals and child indexes are EdgeStyle or FaceStyle
        // ordinals. The enum declaration order must therefore match the row order inside the
        // adapter.
        styleListAdapter.setStyleSelection(ViewType.FACE_STYLE.ordinal(), styleParams.styletype);

        styleListAdapter.setTitleToggleSelection(ViewType.SHADOWS.ordinal(), modelView.isShadowsDisplayed());
        styleListAdapter.setTitleToggleSelection(ViewType.HIDDEN_GEOMETRY.ordinal(), modelView.isHiddenGeometryDisplayed());
        styleListAdapter.setTitleToggleSelection(ViewType.SECTION_PLANE.ordinal(), modelView.isSectionPlaneDisplayed());
        styleListAdapter.setTitleToggleSelection(ViewType.SECTION_CUT.ordinal(), modelView.isSectionCutsDisplayed());
        styleListAdapter.setTitleToggleSelection(ViewType.AXES.ordinal(), modelView.isAxesDisplayed());
        styleListAdapter.setTitleToggleSelection(ViewType.WATERMARK.ordinal(), modelView.isWatermarkDisplayed());

        styleListAdapter.setChildToggleSelection(ViewType.EDGE_STYLE.ordinal(), EdgeStyle.EDGE_TOGGLE.ordinal(), modelView.isEdgesDisplayed());
        styleListAdapter.setChildToggleSelection(ViewType.EDGE_STYLE.ordinal(), EdgeStyle.BACK_EDGE.ordinal(), modelView.isBackEdgesDisplayed());
        styleListAdapter.setChildToggleSelection(ViewType.EDGE_STYLE.ordinal(), EdgeStyle.PROFILES.ordinal(), modelView.isProfilesDisplayed());
        styleListAdapter.setChildToggleSelection(ViewType.EDGE_STYLE.ordinal(), EdgeStyle.DEPTH_CUE.ordinal(), modelView.isDepthCueDisplayed());
        styleListAdapter.setChildToggleSelection(ViewType.EDGE_STYLE.ordinal(), EdgeStyle.EXTENSION.ordinal(), modelView.isExtensionsDisplayed());
        styleListAdapter.setChildToggleSelection(ViewType.EDGE_STYLE.ordinal(), EdgeStyle.END_POINTS.ordinal(), modelView.isEndPointsDisplayed());
        styleListAdapter.setChildToggleSelection(ViewType.EDGE_STYLE.ordinal(), EdgeStyle.JITTER.ordinal(), modelView.isJitterDisplayed());

        styleListAdapter.setChildToggleSelection(ViewType.FACE_STYLE.ordinal(), FaceStyle.X_RAY.ordinal(), styleParams.isXray);
        styleListAdapter.setChildToggleSelection(ViewType.FACE_STYLE.ordinal(), FaceStyle.TRANSPARENCY.ordinal(), styleParams.isTransparent);

        // Only these four edge rows carry numeric values. onEditDone writes them back and then
        // calls this method again, which overwrites the text fields with whatever the model
        // accepted.
        styleListAdapter.setEditableValue(ViewType.EDGE_STYLE.ordinal(), EdgeStyle.PROFILES.ordinal(), modelView.getProfileWidth());
        styleListAdapter.setEditableValue(ViewType.EDGE_STYLE.ordinal(), EdgeStyle.DEPTH_CUE.ordinal(), modelView.getDepthCueWidth());
        styleListAdapter.setEditableValue(ViewType.EDGE_STYLE.ordinal(), EdgeStyle.EXTENSION.ordinal(), modelView.getExtensionLength());
        styleListAdapter.setEditableValue(ViewType.EDGE_STYLE.ordinal(), EdgeStyle.END_POINTS.ordinal(), modelView.getEndPointWidth());

        styleListAdapter.notifyDataSetChanged();
    }

    /**
     * Called when a "done" event happens in one of the styles numeric input fields.
     */
    @Override
    public void onEditDone(int parentPosition, int childPosition, String viewType, String field) {
        try {
            ModelView modelView = controller.getModelView();

            // Empty or non-numeric text makes parseInt throw. The catch below swallows this, so no
            // alert is shown and the finally block restores the model's value.
            int value = Integer.parseInt(field);
            int errorAlertCode = 0;
            int maxValue = 0;

            // check value range; zero is out of range for the width fields
            if ((value == 0 || value > 20) && (viewType.equals(res.getString(R.string.Profiles)) || viewType.equals(res.getString(R.string.Depth_Cue)))) {
                errorAlertCode = ALERT_OUT_OF_RANGE;
                maxValue = 20;
            }
            else if ((value == 0 || value > 99) && viewType.equals(res.getString(R.string.Endpoints))) {
                errorAlertCode = ALERT_OUT_OF_RANGE;
                maxValue = 99;
            }
            else if (value < 0) {
                errorAlertCode = ALERT_ENTER_INTEGER;
            }

            // show alert if out of range
            if(errorAlertCode != 0) {
                // The controller's context is expected to be a ModelViewerActivity, which owns
                // both alert dialogs. Returning early still runs the finally block, which reverts
                // the field.
                ModelViewerActivity activity = ((ModelViewerActivity)controller.getContext());
                if(errorAlertCode == ALERT_ENTER_INTEGER) {
                    activity.showEnterAnIntegerAlert();
                } else {
                    activity.showOutOfRangeAlert(maxValue);
                }

                // stop processing
                return;
            }

            // The setter is chosen by the row's label text, so these string resources must match
            // the labels the adapter shows.
            if (viewType.equals(res.getString(R.string.Profiles))) {
                modelView.setProfileWidth(value);
            } else if (viewType.equals(res.getString(R.string.Depth_Cue))) {
                modelView.setDepthCueWidth(value);
            } else if (viewType.equals(res.getString(R.string.Extension))) {
                modelView.setExtensionLength(value);
            } else if (viewType.equals(res.getString(R.string.Endpoints))) {
                modelView.setEndPointWidth(value);
            }

            controller.getRenderView().requestRender();
        } catch (Throwable ignore) {} finally {
            updateFromModel();
        }
    }

    /**
     * Called when back is pressed in one of the numeric input fields.
     */
    @Override
    public void onKeyBackPressed(CustomEditText editText) {
    }

    /**
     * Class handling gestures that change the currently selected style property.  
     */
    private class GroupItemClickListener implements ExpandableListView.OnGroupClickListener {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            ModelView modelView = controller.getModelView();
            CheckBox cb_styles = (CheckBox) v.findViewById(R.id.cb_styles);
            String accountName = (((TextView) v.findViewById(R.id.tv_accountName)).getText().toString());
            if(cb_styles.isEnabled() && (cb_styles.getVisibility() == View.VISIBLE)){
                if (accountName.equals(res.getString(R.string.SHADOWS))) {
                    modelView.toggleShadows();
                    // The state is read after the toggle, so the analytics call sees the new
                    // value.
                    sendGAEventForToggleViewStyle(modelView.isShadowsDisplayed(), MMVAnalytics.GAEventAction.kShadows);
                } else if (accountName.equals(res.getString(R.string.HIDDEN_GEOMETRY))) {
                    modelView.toggleHiddenGeometry();
                    sendGAEventForToggleViewStyle(modelView.isHiddenGeometryDisplayed(), MMVAnalytics.GAEventAction.kHiddenGeometry);
                } else if (accountName.equals(res.getString(R.string.SECTION_PLANES))) {
                    modelView.toggleSectionPlane();
                    sendGAEventForToggleViewStyle(modelView.isSectionPlaneDisplayed(), MMVAnalytics.GAEventAction.kSectionPlane);
                } else if (accountName.equals(res.getString(R.string.SECTION_CUTS))) {
                    modelView.toggleSectionCut();
                    sendGAEventForToggleViewStyle(modelView.isSectionCutsDisplayed(), MMVAnalytics.GAEventAction.kSectionCut);
                } else if (accountName.equals(res.getString(R.string.AXES))) {
                    modelView.toggleAxes();
                    sendGAEventForToggleViewStyle(modelView.isAxesDisplayed(), MMVAnalytics.GAEventAction.kAxes);
                } else if (accountName.equals(res.getString(R.string.Watermark))) {
                    modelView.toggleWatermark();
                    sendGAEventForToggleViewStyle(modelView.isWatermarkDisplayed(), MMVAnalytics.GAEventAction.kWatermark);
               }

               controller.getRenderView().requestRender();
               updateFromModel();
            }         

            return false;      
        }
    }

    /**
     * Class handling gestures that change the currently selected style property.  
     */
    private class ChildItemClickListener implements ExpandableListView.OnChildClickListener {

        /**
         * Hides the soft keyboard using this panel's window token.
         */
        private void closeKeyboard() {
            InputMethodManager imm = (InputMethodManager) controller.getContext().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getWindowToken(),0);
        }

        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            // The keyboard and any focused numeric field are cleared first, so a child tap never
            // leaves an edit box active.
            closeKeyboard();
            styleListAdapter.clearLastSelectedEditTextFocus();

            StyleParams styleParams = new StyleParams();
            ModelView modelView = controller.getModelView();
            modelView.getRenderStyle(styleParams);

            CheckBox cb_styles = (CheckBox) v.findViewById(R.id.cb_styles);
            String accountName = (((TextView) v.findViewById(R.id.tv_accountName)).getText().toString());

            // Toggles only rows whose checkbox is enabled and visible. The Edges toggle row is
            // skipped while the face style is WireFrame. For example, with styletype equal to
            // WireFrame's ordinal, a tap on group EDGE_STYLE, child EDGE_TOGGLE changes nothing
            // here.
            if(cb_styles.isEnabled() && (cb_styles.getVisibility() == View.VISIBLE) && !((styleParams.styletype == StyleType.WireFrame.ordinal()) && (groupPosition == ViewType.EDGE_STYLE.ordinal()) && (childPosition == EdgeStyle.EDGE_TOGGLE.ordinal()))){
                if (accountName.equals(res.getString(R.string.Xray))) {
                    // X-ray and transparency flip a field of the local StyleParams copy and write
                    // the whole copy back. The same copy is reused by the face style block below.
                    styleParams.isXray = !styleParams.isXray;
                    modelView.setRenderStyle(styleParams);
                    sendGAEventForToggleFaceStyle(styleParams.isXray, MMVAnalytics.GAEventAction.kXRayUsed);
                } else if (accountName.equals(res.getString(R.string.Enable_Transparency))) {
                    styleParams.isTransparent = !styleParams.isTransparent;
                    modelView.setRenderStyle(styleParams);
                    sendGAEventForToggleFaceStyle(styleParams.isTransparent, MMVAnalytics.GAEventAction.kTransparency);
                } else if (accountName.equals(res.getString(R.string.Edges_Toggle_Title))) {
                    // The child position is passed straight through as the edge option index,
                    // which relies on EdgeStyle ordinals matching the row order.
                    modelView.toggleEdgeStyle(childPosition);
                    sendGAEventForToggleEdgeStyle(modelView.isEdgesDisplayed(), MMVAnalytics.GAEventAction.kEdges);
                } else if (accountName.equals(res.getString(R.string.Back_Edges))) {
                    modelView.toggleEdgeStyle(childPosition);
                    sendGAEventForToggleEdgeStyle(modelView.isBackEdgesDisplayed(), MMVAnalytics.GAEventAction.kBackEdges);
                } else if (accountName.equals(res.getString(R.string.Profiles))) {
                    modelView.toggleEdgeStyle(childPosition);
                    sendGAEventForToggleEdgeStyle(modelView.isProfilesDisplayed(), MMVAnalytics.GAEventAction.kProfiles);
                } else if (accountName.equals(res.getString(R.string.Depth_Cue))) {
                    modelView.toggleEdgeStyle(childPosition);
                    sendGAEventForToggleEdgeStyle(modelView.isDepthCueDisplayed(), MMVAnalytics.GAEventAction.kDepthCue);
                } else if (accountName.equals(res.getString(R.string.Extension))) {
                    modelView.toggleEdgeStyle(childPosition);
                    sendGAEventForToggleEdgeStyle(modelView.isExtensionsDisplayed(), MMVAnalytics.GAEventAction.kExtension);
                } else if (accountName.equals(res.getString(R.string.Endpoints))) {
                    modelView.toggleEdgeStyle(childPosition);
                    sendGAEventForToggleEdgeStyle(modelView.isEndPointsDisplayed(), MMVAnalytics.GAEventAction.kEndpoints);
                } else if (accountName.equals(res.getString(R.string.Jitter))) {
                    modelView.toggleEdgeStyle(childPosition);
                    sendGAEventForToggleEdgeStyle(modelView.isJitterDisplayed(), MMVAnalytics.GAEventAction.kJitter);
                }

                controller.getRenderView().requestRender();
                updateFromModel();
            }

            // This runs independently of the checkbox test above. A tap on a face style row whose
            // label matches none of the five styles, such as X-ray, leaves newStyle unchanged and
            // does nothing more.
            if (groupPosition == ViewType.FACE_STYLE.ordinal()) {       
                int newStyle = styleParams.styletype;
                if (accountName.equals(res.getString(R.string.WireFrame))) {
                    newStyle = StyleType.WireFrame.ordinal();
                } else if (accountName.equals(res.getString(R.string.Hidden_Line))) {
                    newStyle = StyleType.HiddenLine.ordinal();
                } else if (accountName.equals(res.getString(R.string.Shaded))) {
                    newStyle = StyleType.Shaded.ordinal();
                } else if (accountName.equals(res.getString(R.string.Shaded_Textures))) {
                    newStyle = StyleType.ShadedTexture.ordinal();
                } else if (accountName.equals(res.getString(R.string.Monochrome))) {
                    newStyle = StyleType.Monochrome.ordinal();
                }

                // Tapping the style that is already active causes no write or redraw. For example,
                // tapping Shaded while in WireFrame sets styletype to Shaded's ordinal and
                // refreshes the list.
                if (newStyle != styleParams.styletype){
                    styleParams.styletype = newStyle;
                    modelView.setRenderStyle(styleParams);               
                    controller.getRenderView().requestRender();
                    updateFromModel();
                }
            }

            // Returning false leaves the list's default child click handling in place.
            return false;
        }
    }

    /**
     * An event is sent only when the setting ends up on, so the label is always "Yes" and
     * switching a setting off is not recorded.
     */
    private void sendGAEventForToggleViewStyle(boolean displayed, GAEventAction action) {
        if (displayed) {
            String gaEventLabel = displayed?"Yes":"No";
            MMVAnalytics.sendGAEvent(MMVAnalytics.GAEventCategory.kModelViewer, action, gaEventLabel);
        }
    }

    /**
     * Unlike the view-style helper, this one sends on every toggle, labelled "Yes" or "No"
     * according to the new state.
     */
    private void sendGAEventForToggleEdgeStyle(boolean displayed, GAEventAction action) {
        String gaEventLabel = displayed? "Yes" : "No";
        MMVAnalytics.sendGAEvent(MMVAnalytics.GAEventCategory.kModelViewer, action, gaEventLabel);
    }

    /**
     * Sends on every X-ray or transparency toggle, labelled "Yes" or "No" by the value just
     * written to StyleParams.
     */
    private void sendGAEventForToggleFaceStyle(boolean displayed, GAEventAction action) {
        String gaEventLabel = displayed? "Yes" : "No";
        MMVAnalytics.sendGAEvent(MMVAnalytics.GAEventCategory.kModelViewer, action, gaEventLabel);
    }
}
