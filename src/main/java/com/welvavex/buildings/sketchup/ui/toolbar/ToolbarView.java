/*
 * Runs the model viewer's side toolbar. It wires the button icons, slides a panel in and out whose
 * body is one of the scene, tag, camera, view, tool or navigation views, and opens a drawer beside
 * the tool button on long press. The drawer sits over a blurred copy of the render view.
 * onActivityCreate must run before anything else, because it sets the fields the listeners and
 * updateIcons read. panelBody is shared state: when it is non-null a panel is open, and that
 * drives highlights, closing and show/hide. drawerView is non-null only while the drawer is open,
 * and onDraw switches on it.
 */
package com.welvavex.buildings.sketchup.ui.toolbar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.MotionEventCompat;

import com.welvavex.buildings.sketchup.R;
import com.welvavex.buildings.sketchup.common.AppEnums;
import com.welvavex.buildings.sketchup.common.ModelViewerEnums;
import com.welvavex.buildings.sketchup.ui.ModelViewerActivity;
import com.welvavex.buildings.sketchup.ui.SUGLSurfaceView;
import com.welvavex.buildings.sketchup.ui.apptour.UserGuideView;
import com.welvavex.buildings.sketchup.ui.helpers.GLSurfaceViewListener;
import com.welvavex.buildings.sketchup.ui.tools.DrawerView;
import com.welvavex.buildings.sketchup.ui.tools.SelectionTool;
import com.welvavex.buildings.sketchup.ui.tools.Tool;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class ToolbarView extends LinearLayout implements GLSurfaceViewListener.FrameCaptureListener {

  private static final String LOG_TAG = "MMV_ToolbarView";

  private class ButtonTouchListener implements OnTouchListener {
    @Override
    public boolean onTouch(View view, MotionEvent event) {
      // Masking removes the pointer index bits so the action compares cleanly against the base
      // constants.
      int action = MotionEventCompat.getActionMasked(event);
      switch (action) {
        case MotionEvent.ACTION_DOWN:
          // Capture the background image when a button is pressed so it can
          // be blurred and used in the drawer.
          if (drawerListener != null) {
            // The whole render view is captured; the blurred result arrives later through
            // onFrameCaptured.
            Rect rect = new Rect(0, 0, renderView.getWidth(), renderView.getHeight());
            renderView.requestFrameCapture(ToolbarView.this, rect, true);
          }
          break;
        case MotionEvent.ACTION_MOVE:
          if (drawerView != null) {
            int[] buttonLocation = {0, 0};
            int[] drawerLocation = {0, 0};
            view.getLocationOnScreen(buttonLocation);
            drawerView.getLocationOnScreen(drawerLocation);
            // Converts the touch Y from the button's coordinates to the drawer's by adding the
            // button's screen top and subtracting the drawer's. For example, button top 400,
            // drawer top 350 and touch y 30 give drawerY 80.
            float drawerY = event.getY() + buttonLocation[1] - drawerLocation[1];
            int item = drawerView.selectItem(drawerY);
            if (drawerListener != null) {
              drawerListener.onItemSelect(item);
            }
            // Redraws this toolbar so onDraw repaints the drawer strip and dots while the drawer
            // is open.
            invalidate();
          }
          break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
          if (drawerView != null) {
            // Both up and cancel end the drag by closing the drawer; the fall-through into default
            // only breaks.
            closeDrawer();
          }
        default:
          break;
      }
      // Returning false leaves the view's own touch handling running, which is what still detects
      // the click and the long press.
      return false;
    }
  }

  private class ButtonLongClickListener implements OnLongClickListener {
    @Override
    public boolean onLongClick(View view) {
      // Close any open panel and show the drawer next to the pressed button.
      if (drawerListener != null) {
        // Any open panel is closed first so the drawer never shows beside it. Returning true
        // consumes the long press, so no click fires on release; with no listener, the click goes
        // through normally.
        closePanel();
        openDrawer(view);
        return true;
      }
      return false;
    }
  }

  // Callback for selection and de-selection of the drawer
  public interface DrawerListener {
    void onDrawerOpen(DrawerView drawer);
    void onDrawerClose(DrawerView drawer);
    void onItemSelect(int index);
  }

  // Object to hold information about a toolbar button.
  private class ButtonData {
    Drawable normalIcon;
    Drawable tappedIcon;
    ImageView iconView;

    /**
     * Both drawables come from the same resource, but the tapped one is mutated before tinting so
     * the tint does not leak into normalIcon through shared drawable state.
     */
    ButtonData(OnClickListener listener, View imageView, int iconId) {
      iconView = (ImageView)imageView;
      iconView.setOnClickListener(listener);
      normalIcon = res.getDrawable(iconId, null);
      tappedIcon = res.getDrawable(iconId, null).mutate();
      DrawableCompat.setTint(tappedIcon, res.getColor(R.color.icon_highlight_color));
    }

    void showHighlight(boolean state) {
      iconView.setImageDrawable(state ? tappedIcon : normalIcon);
    }
  }

  private class ButtonClickListener implements OnClickListener {
    @Override
    public void onClick(View v) {

      // Clear any focused view and hide the soft keyboard before switching panels.
      View focusedView = activity.getCurrentFocus();
      if(focusedView != null) {
        focusedView.clearFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0 );
      }

      // newPanel stays null when the tapped button's panel is already showing, or for buttons with
      // no panel such as home and AR. The current panel is then removed and not replaced, so
      // tapping the same button twice closes it.
      LinearLayout newPanel = null;
      if (v.getId() == R.id.iv_toolbar_sceneButton) {
        if (!(panelBody instanceof ScenesView)) {
          newPanel = ScenesView.Create(activity);
          panelTitleView.setText(res.getString(R.string.Scenes));
        }
      } else if (v.getId() == R.id.iv_toolbar_layerButton) {
        if (!(panelBody instanceof LayersView)) {
          newPanel = LayersView.Create(activity);
          panelTitleView.setText(res.getString(R.string.Tags));
        }
      } else if (v.getId() == R.id.iv_toobar_camButton) {
        if (!(panelBody instanceof CameraView)) {
          newPanel = CameraView.Create(activity);
          panelTitleView.setText(res.getString(R.string.Camera));
        }
      } else if (v.getId() == R.id.iv_toolbar_styleButton) {
        if (!(panelBody instanceof StylesView)) {
          newPanel = StylesView.Create(activity);
          panelTitleView.setText(res.getString(R.string.View));
        }
      } else if (v.getId() == R.id.iv_toolbar_toolButton) {
        if (!(panelBody instanceof ModelToolsView)) {
          newPanel = ModelToolsView.Create(activity);
          panelTitleView.setText(res.getString(R.string.Tools_Menu_Title));
        }
      } else if (v.getId() == R.id.iv_toolbar_navoptions) {
        if (!(panelBody instanceof NavToolsView)) {
          newPanel = NavToolsView.Create(activity);
          panelTitleView.setText(res.getString(R.string.Navigation_Toolbar));
        }
      }

      if (panelBody != null) {
          panelScrollView.removeView(panelBody);
      }

      panelBody = newPanel;
      if (panelBody != null) {
          // Opening a panel also brings the toolbar fully into view in case it was hidden.
          showToolbar(true);
          panelScrollView.addView(panelBody);
      }

      // move away left-most edge of this + toolbar_panel width
      toolbarPanel.animate().translationX(panelBody == null
              ? -(toolbarPanel.getWidth() + ToolbarView.this.getWidth())
              : 0);
      // Highlights are refreshed only after panelBody holds its new value; the activity is told
      // about every tap, panel or not.
      updateIcons();

      // Notify the activity
      activity.toolbarIconClick(v);
    }
  }

  private class RenderViewLayoutChangeListener implements OnLayoutChangeListener {
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
      // The view port has changed size.  Re-create this scaled bitmap to match.
      renderScriptWrapper =  createRenderScriptWrapper();
    }
  }

  private class RenderScriptWrapper {
    /**
     * Output dimensions are the render view's divided by 8 with integer division, so 1080x1920
     * becomes 135x240.
     */
    private static final int SCALE_FACTOR = 8;
    RenderScript script;
    Matrix matrix = new Matrix();
    int width, height;
    Bitmap outputBitmap;
    Allocation outputAlloc;

    RenderScriptWrapper() {
      script = RenderScript.create(getContext());
      width = renderView.getWidth() / SCALE_FACTOR;
      height = renderView.getHeight() / SCALE_FACTOR;
      outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
      outputAlloc = Allocation.createFromBitmap(script, outputBitmap);
    }

    Bitmap blur(Bitmap inputBitmap) {
      int w = inputBitmap.getWidth();
      int h = inputBitmap.getHeight();
      // Scales the capture to the output size and flips it vertically with the negative Y factor.
      // A 1080x1920 input gives factors 0.125 and -0.125, yielding 135x240 to match outputAlloc.
      matrix.setScale((float)width/(float)w, (float)(-height)/(float)h);
      Bitmap scaledDownBitmap = Bitmap.createBitmap(inputBitmap, 0, 0, w, h, matrix, false);
      Allocation inputAlloc = Allocation.createFromBitmap(script, scaledDownBitmap);
      ScriptIntrinsicBlur intrinsicScript = ScriptIntrinsicBlur.create(script, inputAlloc.getElement());
      // 25 is the largest radius ScriptIntrinsicBlur accepts.
      intrinsicScript.setRadius(25.f);
      intrinsicScript.setInput(inputAlloc);
      intrinsicScript.forEach(outputAlloc);
      outputAlloc.copyTo(outputBitmap);
      // The same outputBitmap is returned on every call and overwritten by the next blur.
      return outputBitmap;
    }
  }

  private ModelViewerActivity activity;
  private Resources res;
  /**
   * One thread runs the wrapper builds one at a time, in the order they are submitted.
   */
  private ExecutorService executor = Executors.newSingleThreadExecutor();
  /**
   * Assigned only by the render view layout listener.
   */
  Future<RenderScriptWrapper> renderScriptWrapper;
  private SUGLSurfaceView renderView;
  private LinearLayout toolbarPanel;
  private View panelBody;
  private TextView panelTitleView;
  private ScrollView panelScrollView;
  private ImageView backdropView;
  private LinkedHashMap<Integer, ButtonData> buttons;
  private DrawerView drawerView;
  private DrawerListener drawerListener;

  public ToolbarView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void onActivityCreate(ModelViewerActivity activity) {
    this.activity = activity;
    res = activity.getResources();
    // The render view, panel, title, scroll container and backdrop are looked up in the activity,
    // while the buttons are looked up as children of this toolbar.
    renderView = activity.findViewById(R.id.renderview);

    // Animate toolbar panel fully off screen by default
    float distance = res.getDimension(R.dimen.toolbar_panel_width) + res.getDimension(R.dimen.toolbarWidth);
    toolbarPanel = activity.findViewById(R.id.toolbar_panel);
    toolbarPanel.setTranslationX(-((int)distance));
    toolbarPanel.setVisibility(VISIBLE);
    panelTitleView = activity.findViewById(R.id.panel_title_text);
    panelScrollView = activity.findViewById(R.id.panel_body_container);
    backdropView = activity.findViewById(R.id.backdrop);

    // Toolbar buttons keyed by view id, in display order.
    buttons = new LinkedHashMap<>();
    renderView.addOnLayoutChangeListener(new RenderViewLayoutChangeListener());

    OnClickListener toolbarListener = new ButtonClickListener();

    ButtonData b = new ButtonData(toolbarListener, findViewById(R.id.iv_toolbar_homeButton), R.drawable.icon_home);
    buttons.put(b.iconView.getId(), b);

    b = new ButtonData(toolbarListener, findViewById(R.id.iv_toolbar_toolButton), R.drawable.icon_tape_measure);
    buttons.put(b.iconView.getId(), b);

    // The tool button also supports long-press to open the drawer.
    b.iconView.setOnTouchListener(new ButtonTouchListener());
    b.iconView.setOnLongClickListener(new ButtonLongClickListener());

    b = new ButtonData(toolbarListener, findViewById(R.id.iv_toolbar_sceneButton), R.drawable.icon_scenes);
    buttons.put(b.iconView.getId(), b);

    b = new ButtonData(toolbarListener, findViewById(R.id.iv_toolbar_layerButton), R.drawable.icon_layers);
    buttons.put(b.iconView.getId(), b);

    b = new ButtonData(toolbarListener, findViewById(R.id.iv_toobar_camButton), R.drawable.icon_camera);
    buttons.put(b.iconView.getId(), b);

    b = new ButtonData(toolbarListener, findViewById(R.id.iv_toolbar_styleButton), R.drawable.icon_views);
    buttons.put(b.iconView.getId(),  b);

    b = new ButtonData(toolbarListener, findViewById(R.id.iv_toolbar_arButton), R.drawable.icon_ar);
    buttons.put(b.iconView.getId(), b);

    b = new ButtonData(toolbarListener, findViewById(R.id.iv_toolbar_navoptions), R.drawable.icon_orbit);
    buttons.put(b.iconView.getId(), b);

    // The toolbar starts transparent; toggleShowHide treats alpha under 0.9 as hidden.
    this.setAlpha(0.0f);
  }

  public ArrayList<UserGuideView> getPopUpViews(AppEnums.GuideScreenType screenType) {
    ArrayList<UserGuideView> popUpList = new ArrayList<>();

    for (Map.Entry<Integer, ButtonData> entry : buttons.entrySet() ) {
      UserGuideView popUp = new UserGuideView(
              entry.getValue().iconView,
              screenType);
      // Centers each popup over the toolbar's width: a 96-pixel toolbar and a 64-pixel icon give
      // an offset of 16.
      int xOffset = (ToolbarView.this.getWidth() - (entry.getValue().iconView.getWidth()))/2;
      popUp.screenRect.offset(xOffset, 0);
      popUpList.add(popUp);
    }
    return popUpList;
  }

  public void setDrawerListener(DrawerListener callback) {
    drawerListener = callback;
  }

  /**
   * id must be one of the keys put in onActivityCreate, otherwise get returns null and the next
   * line throws. The button shows its normal icon afterwards whatever its highlight was.
   */
  public void updateButton(int id, int icon) {
    ButtonData b = buttons.get(id);
    b.normalIcon = res.getDrawable(icon, null);
    b.tappedIcon = res.getDrawable(icon, null).mutate();
    DrawableCompat.setTint(b.tappedIcon, res.getColor(R.color.icon_highlight_color));
    b.iconView.setImageDrawable(b.normalIcon);
  }

  private void setIconsVisibility(int visibility) {
    for (Map.Entry<Integer, ButtonData> entry : buttons.entrySet() ) {
      entry.getValue().iconView.setVisibility(visibility);
    }
  }

  public Future<RenderScriptWrapper> createRenderScriptWrapper() {
    return executor.submit(new Callable<RenderScriptWrapper>() {
      @Override
      public RenderScriptWrapper call() throws Exception {
        return new RenderScriptWrapper();
      }
    });
  }

  // GLSurfaceViewListener.FrameCaptureListener
  @Override
  public void onFrameCaptured(Bitmap sourceBitmap) {
    try {
      // get blocks until the wrapper build finishes. Any failure from the build or the blur is
      // logged below and leaves the backdrop as it was.
      Bitmap blurredBitmap = renderScriptWrapper.get().blur(sourceBitmap);
      backdropView.setImageBitmap(blurredBitmap);
      // Read before the alpha reset: an already visible backdrop, as while the drawer is open,
      // fades in over 1000 ms, otherwise over 300 ms.
      boolean animate = backdropView.getVisibility() == View.VISIBLE;
      backdropView.setAlpha(0);
      backdropView.animate().alpha(1.0f);
      backdropView.animate().setDuration(animate ? 1000 : 300);
    } catch (Exception e) {
      Log.e(LOG_TAG, "Blur bitmap: " + e.getMessage());
    }
  }

  public void showToolbar(boolean show){
    // Hiding slides the toolbar left by its own width and fades it out; showing reverses both.
    animate().translationX(show ? 0 : -getWidth());
    animate().alpha(show ? 1 : 0);
  }

  public void toggleShowHide() {
    // Alpha under 0.9 also covers a fade still in progress, so 0.5 shows the toolbar, while 1.0
    // with no panel hides it. An open panel always forces it to show.
    double floor = getAlpha();

    // Show the toolbar if it is hidden, or if the panel is visible.
    showToolbar(floor < 0.9 || panelBody != null);
  }

  public boolean hasPanelOpen(){
    return panelBody != null;
  }

  public void closePanel(){
    // move away left-most edge of this + toolbar_panel width
    toolbarPanel.animate().translationX(-(toolbarPanel.getWidth() + ToolbarView.this.getWidth()));
    if (panelBody != null) {
      panelScrollView.removeView(panelBody);
      panelBody = null;
    }
    updateIcons();
  }

  public void updateIcons(){
    // The four panel buttons are highlighted exactly when their own panel is showing.
    buttons.get(R.id.iv_toolbar_sceneButton).showHighlight(panelBody instanceof ScenesView);
    buttons.get(R.id.iv_toolbar_layerButton).showHighlight(panelBody instanceof LayersView);
    buttons.get(R.id.iv_toobar_camButton).showHighlight(panelBody instanceof CameraView);
    buttons.get(R.id.iv_toolbar_styleButton).showHighlight(panelBody instanceof StylesView);

    // Set the tool image and visibility
    Tool curTool = activity.getCurrentTool();
    if(curTool != null) {
      ModelViewerEnums.ToolMode toolMode = curTool.getToolMode();
      // For measure, move and select tools the tool button shows the current tool's icon and the
      // navigation button carries the highlight; for other tools the roles swap. The argument to
      // getToolbarIcon is true when no panel is open or the panel belongs to the button showing
      // that icon. With no current tool, neither of these two buttons changes.
      if (toolMode != ModelViewerEnums.ToolMode.kMeasureTool && toolMode != ModelViewerEnums.ToolMode.kMoveTool && toolMode != ModelViewerEnums.ToolMode.kSelectTool) {
        Drawable icon = curTool.getToolbarIcon(panelBody == null || panelBody instanceof NavToolsView);
        buttons.get(R.id.iv_toolbar_navoptions).iconView.setImageDrawable(icon);
        buttons.get(R.id.iv_toolbar_toolButton).showHighlight(panelBody instanceof ModelToolsView);
      } else {
        Drawable icon = curTool.getToolbarIcon(panelBody == null || panelBody instanceof ModelToolsView);
        buttons.get(R.id.iv_toolbar_toolButton).iconView.setImageDrawable(icon);
        buttons.get(R.id.iv_toolbar_navoptions).showHighlight(panelBody instanceof NavToolsView);
      }

      this.invalidate();
    }
  }

  private void openDrawer(View anchor) {
    // The backdrop becomes visible here; if the captured frame arrives after this, onFrameCaptured
    // uses the longer fade.
    backdropView.setVisibility(View.VISIBLE);
    // Hiding the icons leaves only the gray strip and item dots that onDraw paints while the
    // drawer is open.
    setIconsVisibility(View.INVISIBLE);
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
    params.addRule(RelativeLayout.RIGHT_OF, this.getId());
    params.addRule(RelativeLayout.ALIGN_TOP, this.getId());
    // Places the drawer to the right of this toolbar with its top level with the pressed button.
    // The rules refer to this toolbar's id, so they only apply if it is a sibling in the same
    // RelativeLayout.
    params.topMargin = anchor.getTop();
    params.leftMargin = res.getDimensionPixelOffset(R.dimen.toolbar_drawer_offset);

    // Add the drawer last so it appears on top of anything else.
    drawerView = new DrawerView(activity);
    ((ViewGroup)activity.findViewById(R.id.modelViewer)).addView(drawerView, params);
    if(drawerListener != null) {
        drawerListener.onDrawerOpen(drawerView);
    }
  }

  private void closeDrawer() {
    if (drawerView != null) {
      // The listener sees the drawer before it is detached and dropped.
      if(drawerListener != null) {
        drawerListener.onDrawerClose(drawerView);
      }
      ((ViewGroup)activity.findViewById(R.id.modelViewer)).removeView(drawerView);
      drawerView = null;
    }
    // The backdrop is cleared and hidden and the icons restored even when no drawer was open.
    backdropView.setImageDrawable(null);
    backdropView.setVisibility(View.GONE);
    setIconsVisibility(View.VISIBLE);
    this.invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // Draw a vertical strip to see where the draw items are.
    if(drawerView != null) {
      // While the drawer is open the whole toolbar is filled gray, with one light dot per drawer
      // item at the toolbar's horizontal center and at the drawer's Y plus that item's offset.
      Paint paint = new Paint();
      paint.setStyle(Paint.Style.FILL);
      paint.setColor(Color.GRAY);
      canvas.drawRect(0, 0, getWidth(), getHeight(), paint);

      paint.setColor(Color.LTGRAY);
      float dotRadius = res.getDimension(R.dimen.toolbar_drawer_dot_radius);
      for (float pos : drawerView.getItemPositions()) {
        canvas.drawCircle(getWidth()/2, drawerView.getY()+pos, dotRadius, paint);
      }
    } else {
      // Draw the little indicator on the tool button to show it should be long-pressed to
      // bring up the drawer.
      if(activity != null && activity.getCurrentTool() instanceof SelectionTool) {
        Drawable icon = res.getDrawable(R.drawable.icon_arrow_right, null);
        ImageView toolbarButton = buttons.get(R.id.iv_toolbar_toolButton).iconView;
        float iconWidth = icon.getIntrinsicWidth();
        float iconHeight = icon.getIntrinsicHeight();
        float iconLeftBound = toolbarButton.getLeft() + toolbarButton.getWidth() - iconWidth;
        float iconTopBound = toolbarButton.getTop() + (toolbarButton.getHeight() - iconHeight)/2;
        icon.setBounds((int) iconLeftBound, (int) iconTopBound, (int) (iconLeftBound + iconWidth), (int) (iconTopBound + iconHeight));
        icon.draw(canvas);
      }
    }
  }
}
