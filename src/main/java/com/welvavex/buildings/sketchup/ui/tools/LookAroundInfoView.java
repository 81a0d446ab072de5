/*
 * A small panel, inflated from a layout, that holds the eye-height edit field. It forwards an edit
 * listener to that field and sets its text, and changes to its layout are animated.
 */
package com.welvavex.buildings.sketchup.ui.tools;

import android.animation.LayoutTransition;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.welvavex.buildings.sketchup.R;

/**
 * The view to show and edit the eye height in look around mode.
 */
final class LookAroundInfoView extends LinearLayout
{
    public static LookAroundInfoView Create(Context context)
    {
        LayoutInflater inflater = LayoutInflater.from(context);
        return (LookAroundInfoView) inflater.inflate(R.layout.look_around_info_view, null, false);
    }

    /**
     * Found only in onAttachedToWindow, so setOnEditTextListener and updateEyeHeight need the view
     * attached first.
     */
    private InfoPanelEditText eyeHeightEditTextView;
    public LookAroundInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnEditTextListener(InfoPanelEditText.OnEditTextListener listener)
    {
        this.eyeHeightEditTextView.setOnEditTextListener(listener);
    }
    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        eyeHeightEditTextView = findViewById(R.id.eye_height_text_view);

        LayoutTransition lt = new LayoutTransition();
        setLayoutTransition(lt);
        // LayoutTransition leaves CHANGING off by default. Enabling it animates changes to the
        // children's bounds, such as when the eye-height text changes width.
        getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
    }

    public void updateEyeHeight(String eyeHeight)
    {
         this.eyeHeightEditTextView.setText(eyeHeight);
    }
}
