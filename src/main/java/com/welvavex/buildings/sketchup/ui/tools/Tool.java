package com.welvavex.buildings.sketchup.ui.tools;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.welvavex.buildings.sketchup.common.ModelViewerEnums;
import com.welvavex.buildings.sketchup.jni.ModelView;
import com.welvavex.buildings.sketchup.ui.ModelController;

/**
 * Abstract base class for all the tools of the model viewer
 */
public abstract class Tool {
  // Default picking aperture size to be used when smaller aperture is needed
  protected static final int DEFAULT_PICKING_APERTURE = 6;

  /* Instance of the model controller */
  protected ModelController modelController = null;

  /**
   * Callback from the model view with a motion event
   *
   * @param event The motion event triggered
   * @return True if the event has been handled by the tool, false otherwise
   */
  public abstract boolean onTouchEvent(MotionEvent event);

  /**
   * Mode that identifies this tool to the model viewer.
   */
  public abstract ModelViewerEnums.ToolMode getToolMode();

  /**
   * Icon for use on the UI toolbar
   *
   * @return A drawable as the icon
   */
  public abstract Drawable getToolbarIcon(boolean selected);

  /**
   * Custom view or text tooltip displayed on the action bar
   *
   * @return A text tooltip
   */
  public abstract String getTooltip();

  /**
   * Sets a reference to the ModelController for temp storage.
   */
  public void onCreate(ModelController controller) {
    // This must run before getModelView or requestRender, because both use the controller.
    modelController = controller;
  }

  /**
   * Called when the tool is destroyed.
   */
  public void onDestroy() {
  }


  /**
   * Helper method to update the tool specific UI
   */
  public void updateUI() {
  }

  /**
   * Helper method to update the tool tip for the current tool
   */
  public void updateTooltip(String tooltipString) {
  }

  /**
   * Helper method to update the VCB label string for the current tool
   *
   * @param vcbLabel - the text to display in the TextView
   */
  public void updateVCBLabel(String vcbLabel) {
  }

  /**
   * Helper method to update the VCB string for the current tool
   *
   * @param VCBString - the value string to be displayed in the VCB at the current position
   */
  public void updateVCBString(String VCBString) {
  }

  /**
   * Returns the reference to model view
   *
   * @return The reference to the model view
   */
  protected ModelView getModelView() {
    // Needs onCreate to have set the controller; before that the field is null.
    return modelController.getModelView();
  }

  /**
   * Helper method to request a render pass
   */
  protected void requestRender() {
    // Needs onCreate to have set the controller; before that the field is null.
    modelController.getRenderView().requestRender();
  }
}
