/*
 * Camera panel that switches the model view between perspective and orthographic projection and
 * sets its field of view. Create attaches the ModelController, and onAttachedToWindow wires the
 * projection rows and the FOV slider to its ModelView; each change asks the render view to redraw.
 * updateFromModel reads the state back into the checkmarks, the dimming and the slider after each
 * projection tap and on every layout pass.
 */
package com.welvavex.buildings.sketchup.ui.toolbar;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welvavex.buildings.sketchup.R;
import com.welvavex.buildings.sketchup.common.MMVAnalytics;
import com.welvavex.buildings.sketchup.jni.ModelView;
import com.welvavex.buildings.sketchup.ui.ModelController;

final class CameraView extends LinearLayout {
    private ModelController controller;
    private SeekBar fovSeekBar = null;
    private TextView fovTextView = null;
    private View fovLayout = null;
    private View perspectiveCheckmark;
    private View orthographicCheckmark;

    /**
     * The inflated root must be a CameraView for the cast to hold, and the controller is set
     * before the view is attached, which is the order onAttachedToWindow relies on.
     */
    public static CameraView Create(ModelController controller) {
        LayoutInflater inflater = LayoutInflater.from(controller.getContext());
        CameraView view = (CameraView)inflater.inflate(R.layout.toolbar_camera_view, null, false);
        view.controller = controller;
        return view;
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // A CameraView inflated without Create has no controller, so its controls are left without
        // listeners.
        if (controller == null) {
            return;
        }

        findViewById(R.id.tv_perspective).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Sets the projection and asks for a redraw so it shows, then refreshes the
                // checkmarks and slider before logging the chosen option.
                controller.getModelView().setPerspective(true);
                controller.getRenderView().requestRender();
                updateFromModel();
                MMVAnalytics.sendGAEvent(MMVAnalytics.GAEventCategory.kModelViewer, MMVAnalytics.GAEventAction.kCameraType, CAM_OPTION_PERSP);
            }
        });

        findViewById(R.id.tv_orithographic).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                controller.getModelView().setPerspective(false);
                controller.getRenderView().requestRender();
                updateFromModel();
                MMVAnalytics.sendGAEvent(MMVAnalytics.GAEventCategory.kModelViewer, MMVAnalytics.GAEventAction.kCameraType, CAM_OPTION_ORTHO);
            }
        });

        perspectiveCheckmark = findViewById(R.id.perspective_selected);
        orthographicCheckmark = findViewById(R.id.orithographic_selected);
        fovLayout = findViewById(R.id.fov_view_group);

        fovTextView = (TextView)findViewById(R.id.tv_fov);
        fovSeekBar = (SeekBar)findViewById(R.id.sb_fov);
        fovSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // This runs both for drags and for setProgress calls from updateFromModel, and in
                // either case the label follows and a redraw is requested.
                if (fromUser) controller.getModelView().setFOV(progress);
                updateFovLabel(progress);
                controller.getRenderView().requestRender();
            }
        });
    }

    @Override
    protected void onLayout (boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Refreshing after layout means the thumb bounds and label width read in updateFovLabel
        // are already measured rather than zero.
        updateFromModel();
    }

    private static final String CAM_OPTION_PERSP = "Perspective";
    private static final String CAM_OPTION_ORTHO = "Orthographic";

    private void updateFromModel() {
        ModelView modelView = controller.getModelView();
        boolean isPerspective = modelView.getPerspective();
        perspectiveCheckmark.setVisibility(isPerspective ? View.VISIBLE : View.INVISIBLE);
        orthographicCheckmark.setVisibility(isPerspective ? View.INVISIBLE : View.VISIBLE);
        // Visually dim the FOV view group if orthographics is used.
        fovLayout.setAlpha(isPerspective ? 1.0f : 0.25f);
        // In orthographic mode the slider is disabled and not refreshed, so it keeps its last
        // perspective value.
        fovSeekBar.setEnabled(isPerspective);
        if (isPerspective) {
            // Truncated to an int for the slider. The listener above writes the FOV back only for
            // a user's drag, so the model's own value is kept.
            int fovValue = (int) modelView.getFOV();
            fovSeekBar.setProgress(fovValue);
            updateFovLabel(fovValue);
        }
    }


    private void updateFovLabel(int value) {
        // A progress of 0 is shown as 1°, so the label never reads zero.
        int clampedValue = Math.max(1, value);
        String degrees = String.format("%s\u00B0", Integer.toString(clampedValue));
        fovTextView.setText(degrees);

        // Match label's postion to slider's position.
        float thumbOffset = fovSeekBar.getThumbOffset();
        Rect thumbBounds = fovSeekBar.getThumb().getBounds();
        float labelWidth = fovTextView.getWidth();

        // The label's x is the slider's x plus the thumb's left edge, shifted by half the
        // difference between thumb offset and label width; for a slider at 40, thumb left 100,
        // offset 16 and label width 30 this gives 40 + 100 + (16 - 30) / 2 = 133.
        fovTextView.setTranslationX(fovSeekBar.getX() +  thumbBounds.left + (thumbOffset - labelWidth) / 2);
    }
}
