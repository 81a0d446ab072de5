/*
 * A panel that shows the progress of a two-point measurement and its result. It takes its state
 * from a MeasureTool. Create inflates the layout and binds the tool. onAttachedToWindow looks up
 * the child views, wires the reset button to tool.resetTool and draws the first state, which it
 * does only when a tool is already bound. After that, the tool's owner calls update when the
 * selection changes, and calls updateMeasure and updateTooltip to push text. These calls read
 * fields that are set only after the view has been attached.
 */
package com.welvavex.buildings.sketchup.ui.tools;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.welvavex.buildings.sketchup.R;

final class TapeMeasureView extends LinearLayout
{
  private ImageView firstDot;
  private ImageView secondDot;
  private Drawable redDot;
  private Drawable greyDot;
  private MeasureTool tool;
  /**
   * Effective point count that was last drawn (0, 1 or 2). The value -1 means nothing has been
   * drawn yet, so the next update always rebuilds the panel.
   */
  private int selectedPoints;
  private Resources res;
  private View resetView;
  private TextView point1TextView;
  private TextView promptTextView;
  private View promptViewLayout;
  private View progressContainerView;
  private View progressView;
  private TextView measureTextView;
  private View redBarView;
  /**
   * Pixel height of one panel row. The prompt and progress heights in update are multiples or
   * offsets of this value.
   */
  private int rowHeight;

  public static TapeMeasureView Create(final Context context, final MeasureTool tool)
  {
    LayoutInflater inflater = LayoutInflater.from(context);
    // The layout's root element must be a TapeMeasureView for this cast to succeed. With a null
    // root and attach set to false, the caller has to add the returned view to a parent itself.
    TapeMeasureView ret = (TapeMeasureView) inflater.inflate(R.layout.tape_measure_view, null, false);
    ret.tool = tool;
    return ret;
  }

  public TapeMeasureView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    res = context.getResources();
    rowHeight = res.getDimensionPixelSize(R.dimen.tape_measure_panel_row_height);
    // Both dots load the same resource. mutate gives each instance its own state, so tinting one
    // red does not also tint the grey one.
    redDot = res.getDrawable(R.drawable.rectangle_shape_cr100, null).mutate();
    DrawableCompat.setTint(redDot, res.getColor(R.color.PanelRedColor));
    greyDot = res.getDrawable(R.drawable.rectangle_shape_cr100, null).mutate();
    DrawableCompat.setTint(greyDot, res.getColor(R.color.PanelGreyColor));
  }

  @Override
  protected void onAttachedToWindow()
  {
    super.onAttachedToWindow();
    resetView = findViewById(R.id.reset_button_view);
    resetView.setVisibility(View.INVISIBLE);
    resetView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        tool.resetTool();
      }
    });
    promptViewLayout = findViewById(R.id.prompt_view_layout);
    point1TextView = (TextView) findViewById(R.id.point1_measure_text_view);
    promptTextView = (TextView) findViewById(R.id.prompt_text_view);
    progressContainerView = findViewById(R.id.progress_container_view);
    progressView = findViewById(R.id.progress_view);
    measureTextView = (TextView) findViewById(R.id.measure_text_view);
    redBarView = findViewById(R.id.red_bar_view);
    firstDot = (ImageView) findViewById(R.id.dot1_view);
    secondDot = (ImageView) findViewById(R.id.dot2_view);
    // Resetting to -1 makes the update below, and the first update after any re-attach, take the
    // full rebuild branch.
    selectedPoints = -1;
    if (tool != null) update();
    // The CHANGING transition animates child size changes when update rewrites the row heights.
    LayoutTransition layoutTransition = new LayoutTransition();
    setLayoutTransition(layoutTransition);
    getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
  }

  public void update()
  {
    int selectedPointsForLongPress = tool.getNumberOfPointsSelected();
    if (tool.isInLongPress())
    {
      // during a long press, show the state of the point being previewed
      selectedPointsForLongPress = selectedPointsForLongPress == 1 ? 2 : 1;
    }
    // The panel is rebuilt only when the effective count changes. Repeated calls while dragging
    // therefore don't restart the red-bar animation or reset texts.
    if (selectedPoints != selectedPointsForLongPress)
    {
      selectedPoints = selectedPointsForLongPress;
      measureTextView.setVisibility((selectedPoints == 2) ? View.VISIBLE : View.GONE);
      redBarView.setVisibility(selectedPoints == 0 ? View.INVISIBLE : View.VISIBLE);
      resetView.setVisibility(selectedPoints == 0 ? View.INVISIBLE : View.VISIBLE);
      // The first-point readout appears only while the 1 comes from a long-press preview, not from
      // a confirmed first point.
      point1TextView.setVisibility(selectedPoints == 1 && tool.isInLongPress() ? View.VISIBLE : View.GONE);
      // The height is reset on every rebuild because the two-point branch enlarges it.
      progressContainerView.getLayoutParams().height = rowHeight;
      if (selectedPoints == 0)
      {
        promptViewLayout.getLayoutParams().height = rowHeight * 2;
        promptTextView.setText(res.getString(R.string.Pick_1st_Point));
        firstDot.setBackground(greyDot);
        secondDot.setBackground(greyDot);
      }
      else if (selectedPoints == 1)
      {
        promptViewLayout.getLayoutParams().height = rowHeight * 2;
        promptTextView.setText(res.getString(R.string.Pick_2nd_Point));
        firstDot.setBackground(redDot);
        secondDot.setBackground(greyDot);
        // The red bar grows from its left edge, scaling from almost zero to full width.
        redBarView.setPivotX(0);
        redBarView.setScaleX(0.001f);
        redBarView.animate().scaleX(1.0f);
      }
      else if (selectedPoints == 2)
      {
        // Half the progress view's height moves from the prompt row to the progress row, so their
        // total stays at two rows. For example, with a row of 48 and progress of 20, the heights
        // are 38 and 58, summing to 96. Before the first layout, getHeight is 0 and both rows stay
        // at rowHeight.
        promptViewLayout.getLayoutParams().height = rowHeight - progressView.getHeight() / 2;
        promptTextView.setText("");
        firstDot.setBackground(redDot);
        secondDot.setBackground(redDot);
        progressContainerView.getLayoutParams().height = rowHeight + progressView.getHeight() / 2;
      }
    }
    else
    {
      // The effective count is unchanged but the long press has ended, with the first point now
      // confirmed. This restores the prompt that updateTooltip may have overwritten and hides the
      // preview readout.
      if (selectedPoints == 1 && !tool.isInLongPress())
      {
        promptTextView.setText(res.getString(R.string.Pick_2nd_Point));
        point1TextView.setVisibility(View.GONE);
      }
    }
  }

  public void updateMeasure(final String measure)
  {
    // The first-point readout takes the value only during a first-point preview. An empty string
    // hides it.
    if (tool.isInLongPress() && selectedPoints == 1)
    {
      point1TextView.setText(measure);
      point1TextView.setVisibility(measure.isEmpty() ? View.GONE : View.VISIBLE);
    }
    // The main readout always receives the value, but update makes it visible only in the
    // two-point state.
    measureTextView.setText(measure);
  }

  public void updateTooltip(final String toolTip)
  {
    if (tool.isInLongPress() && selectedPoints == 1)
    {
      // Only the tooltip's first line fits the prompt row.
      String[] tooltipLines = toolTip.split("\\n");
      promptTextView.setText(tooltipLines[0]);
    }
  }
}
