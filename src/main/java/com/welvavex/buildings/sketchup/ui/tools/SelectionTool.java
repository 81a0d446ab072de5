/*
 * A select-mode tool. onCreate adds an entity info panel, registers as the toolbar's drawer
 * listener and puts the model view in select mode; onDestroy removes the panel and the listener.
 * Each touch goes first to a CameraController for drags and then to a GestureDetector. A confirmed
 * single tap sends a left button down and up at the touch point with the current modifier flags,
 * then refreshes the panel. The drawer calls arrive as open, item selects and close: the open
 * resets the pending choice, a select records it and the close applies it.
 */
package com.welvavex.buildings.sketchup.ui.tools;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.core.graphics.drawable.DrawableCompat;

import com.welvavex.buildings.sketchup.R;
import com.welvavex.buildings.sketchup.common.MMVAnalytics;
import com.welvavex.buildings.sketchup.common.ModelViewerEnums;
import com.welvavex.buildings.sketchup.jni.JniEnums;
import com.welvavex.buildings.sketchup.jni.ModelView;
import com.welvavex.buildings.sketchup.ui.ModelController;
import com.welvavex.buildings.sketchup.ui.toolbar.ToolbarView;

import java.util.EnumSet;

/**
 * A tap selects the entity under the finger and the info panel lists the selection. Drags move
 * the camera. A long press on the tool button opens a drawer to pick the selection mode: normal,
 * add, remove or toggle, sent to the model view as the modifier keys of the click.
 */
public class SelectionTool extends Tool implements ToolbarView.DrawerListener {
    /**
     * Parallel arrays indexed by selectionMode, 0 to 3: normal, add, remove and toggle.
     */
    private static final int[] MODE_ICONS = {R.drawable.icon_selection_normal, R.drawable.icon_selection_add,
            R.drawable.icon_selection_remove, R.drawable.icon_selection_toggle};
    private static final int[] MODE_NAMES = {R.string.Select, R.string.Selection_Add,
            R.string.Selection_Remove, R.string.Selection_Toggle};
    private static final MMVAnalytics.GAEventAction[] MODE_EVENTS = {MMVAnalytics.GAEventAction.kSelectionModeNormal,
            MMVAnalytics.GAEventAction.kSelectionModeAdd, MMVAnalytics.GAEventAction.kSelectionModeRemove,
            MMVAnalytics.GAEventAction.kSelectionModeToggle};

    private CameraController cameraController;
    private GestureDetector gestureDetector;
    private EntityInfoView entityInfoView;
    private Resources res;
    /**
     * The applied mode index, 0 (normal) until a drawer choice is made.
     */
    private int selectionMode;
    /**
     * The pending drawer choice; -1 means nothing was picked since the drawer opened.
     */
    private int drawerItem;
    /**
     * Modifier flags sent with each tap. They start as a plain left click, matching the normal
     * mode.
     */
    private EnumSet<JniEnums.EventFlagMask> eventFlags = EnumSet.of(JniEnums.EventFlagMask.kLeftButton);

    @Override
    public void onCreate(ModelController modelController) {
        super.onCreate(modelController);
        Context context = modelController.getContext();
        res = context.getResources();
        cameraController = new CameraController(context, getModelView(), new CameraListener());
        gestureDetector = new GestureDetector(context, new GestureListener());

        entityInfoView = EntityInfoView.Create(context, modelController);
        modelController.getInfoPanel().addPanel(entityInfoView, res.getString(R.string.Select),
            res.getDrawable(R.drawable.icon_selection_normal, null));
        modelController.getToolbarView().setDrawerListener(this);
        getModelView().setToolMode(ModelViewerEnums.ToolMode.kSelectTool);
        MMVAnalytics.sendGAEvent(MMVAnalytics.GAEventCategory.kModelViewer, MMVAnalytics.GAEventAction.kSelect);
    }

    @Override
    public void onDestroy() {
        // Undoes what onCreate registered, so a tool created after this one keeps the toolbar and
        // panel to itself.
        modelController.getToolbarView().setDrawerListener(null);
        modelController.getInfoPanel().removePanel(entityInfoView);
        super.onDestroy();
    }

    @Override
    public String getTooltip() {
        return null;
    }

    @Override
    public Drawable getToolbarIcon(boolean isSelected) {
        // The toolbar icon shows the current selection mode.
        Drawable icon = res.getDrawable(MODE_ICONS[selectionMode], null).mutate();
        if (isSelected) {
            DrawableCompat.setTint(icon, res.getColor(R.color.icon_highlight_color));
        }
        return icon;
    }

    @Override
    public ModelViewerEnums.ToolMode getToolMode() {
        return ModelViewerEnums.ToolMode.kSelectTool;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The camera sees the event first, so select mode is back when a tap is confirmed.
        cameraController.onTouchEvent(event);
        // onSingleTapConfirmed fires only when the tap is not followed by a second tap, so a
        // double tap selects nothing.
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public void onDrawerOpen(DrawerView drawer) {
        for (int i = 0; i < MODE_ICONS.length; i++) {
            drawer.addItem(MODE_ICONS[i], MODE_NAMES[i]);
        }
        // Closing the drawer without a pick keeps the current mode.
        drawerItem = -1;
        MMVAnalytics.sendGAEvent(MMVAnalytics.GAEventCategory.kModelViewer, MMVAnalytics.GAEventAction.kShowSelectionModeMenu);
    }

    @Override
    public void onItemSelect(int index) {
        drawerItem = index;
    }

    @Override
    public void onDrawerClose(DrawerView drawer) {
        if (drawerItem < 0) {
            return;
        }
        // Add, remove and toggle are the control, control and shift, and shift modifiers of a click.
        selectionMode = drawerItem;
        // A fresh set each time, so modifiers from the previous mode do not carry over.
        eventFlags = EnumSet.of(JniEnums.EventFlagMask.kLeftButton);
        if (selectionMode == 1 || selectionMode == 2) {
            eventFlags.add(JniEnums.EventFlagMask.kControlKey);
        }
        if (selectionMode == 2 || selectionMode == 3) {
            eventFlags.add(JniEnums.EventFlagMask.kShiftKey);
        }
        MMVAnalytics.sendGAEvent(MMVAnalytics.GAEventCategory.kModelViewer, MODE_EVENTS[selectionMode]);
        // Redraws the toolbar so the button shows the new mode's icon.
        modelController.getToolbarView().updateIcons();
    }

    private class CameraListener implements CameraController.OnCameraListener {
        @Override
        public ModelViewerEnums.ToolMode onTouchEventBegin(MotionEvent event, ModelViewerEnums.ToolMode defaultToolMode) {
            return defaultToolMode;
        }

        @Override
        public void onTouchEventEnd() {
            // A drag runs in a camera mode, so select mode is restored at its end.
            if (getModelView().getToolMode() != ModelViewerEnums.ToolMode.kSelectTool) {
                // A redraw is requested only when the mode actually had to be put back.
                getModelView().setToolMode(ModelViewerEnums.ToolMode.kSelectTool);
                requestRender();
            }
        }

        @Override
        public void onRequestRender() {
            requestRender();
        }
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            ModelView modelView = getModelView();
            // A down and up pair at the same point makes one click for the model view, carrying
            // the add, remove or toggle modifiers.
            modelView.sendMouseEvent(JniEnums.SUMouseEvent.SU_LBUTTON_DOWN, event.getX(), event.getY(), eventFlags);
            modelView.sendMouseEvent(JniEnums.SUMouseEvent.SU_LBUTTON_UP, event.getX(), event.getY(), eventFlags);
            // The panel is refreshed after the click so it lists the changed selection.
            entityInfoView.update();
            requestRender();
            return true;
        }
    }
}
