/*
 * Shows one body view under a title and icon, and can shrink into a small expand button and grow
 * back. onActivityCreate must run before the other methods, since it looks up the button, body
 * container and title views in the activity and creates the gesture detector. addPanel fills and
 * expands the panel, an upward fling on the panel collapses it toward the button, tapping the
 * button expands it again, and removePanel hides both. Expand and collapse are view property
 * animations, and each sends an analytics event when the user triggers it.
 */
package com.welvavex.buildings.sketchup.ui;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.GestureDetectorCompat;

import com.welvavex.buildings.sketchup.R;
import com.welvavex.buildings.sketchup.common.MMVAnalytics;

public final class InfoPanelContainer extends LinearLayout {

    private TextView        titleText;
    private ImageView       titleIcon;
    private View            expendButton;
    private ViewGroup       bodyContainer;

    private GestureDetectorCompat flingDetector;
    private Resources res;

    public InfoPanelContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onActivityCreate(Activity activity)
    {
        res = activity.getResources();
        flingDetector = new GestureDetectorCompat(activity, new SwipeUpListener());

        expendButton = activity.findViewById(R.id.info_panel_open_button);

        // The button starts hidden and fully transparent; addPanel makes it visible and the
        // collapse animation fades it in.
        expendButton.setVisibility(View.GONE);
        expendButton.setAlpha(0.0f);
        expendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                expendPanel();

                MMVAnalytics.sendGAEvent(MMVAnalytics.GAEventCategory.kModelViewer, MMVAnalytics.GAEventAction.kExpandInfoPanel);
            }
        });

        // mutate gives this button its own drawable state, so tinting does not change other uses
        // of the same resource.
        Drawable buttonDrawable = res.getDrawable(R.drawable.rectangle_shape_cr100, null ).mutate();
        DrawableCompat.setTint(buttonDrawable, res.getColor(R.color.PanelBackground));
        expendButton.setBackground(buttonDrawable);

        bodyContainer = activity.findViewById(R.id.info_panel_body_container);
        titleIcon = activity.findViewById(R.id.info_panel_title_icon);
        titleText = activity.findViewById(R.id.info_panel_title_text);

        // Needs a LayoutTransition already set on this layout; enabling CHANGING also animates
        // bounds changes when the body's size changes.
        getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
    }

    public void addPanel(ViewGroup panelBody, String title, Drawable icon)
    {
        bodyContainer.addView(panelBody);
        titleText.setText(title);
        titleIcon.setImageDrawable(icon);

        setVisibility(View.VISIBLE);
        expendButton.setVisibility(View.VISIBLE);
        expendPanel();
    }

    public void removePanel(ViewGroup panelBody)
    {
        setVisibility(View.GONE);
        expendButton.setVisibility(View.GONE);
        bodyContainer.removeView(panelBody);
    }

    private void expendPanel()
    {
        this.animate().scaleX(1.0f).scaleY(1.0f).rotation(0.0f).alpha(1.0f);
        expendButton.animate().scaleX(0.1f).scaleY(0.1f).alpha(0.0f);
    }

    private void collapsePanel()
    {
        // Pivots on the button's centre so the panel shrinks into it; for a 600 px wide panel and
        // an 80 px button, the pivot is (560, 40).
        setPivotX(this.getWidth() - expendButton.getWidth() / 2);
        setPivotY(expendButton.getHeight() / 2);

        this.animate().scaleX(0.01f).scaleY(0.01f).rotation(45.0f).alpha(0.5f);

        expendButton.animate().scaleX(1.0f).scaleY(1.0f).alpha(1.0f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return flingDetector.onTouchEvent(ev);
    }

    private class SwipeUpListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent event) {
            // Returning true on down lets the detector keep receiving the gesture, so onFling can
            // fire.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2,
                               float velocityX, float velocityY) {

            // The velocity values are returned in pixels per second (PPS).

            if (velocityY < 0.0f) {
                // Negative vertical velocity means upward movement, since screen y grows downward;
                // all other flings are still consumed.
                collapsePanel();
                MMVAnalytics.sendGAEvent(MMVAnalytics.GAEventCategory.kModelViewer, MMVAnalytics.GAEventAction.kCollapseInfoPanel);
            }
            return true;
        }
    }
}
