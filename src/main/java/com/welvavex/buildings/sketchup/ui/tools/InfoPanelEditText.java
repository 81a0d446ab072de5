/*
 * A text field that stays non-focusable until it is touched, so the keyboard only opens on a
 * deliberate tap. The Done action or the Back key ends editing. Both remove focusability again and
 * notify the listener. The cursor is shown only while the field has focus.
 */
package com.welvavex.buildings.sketchup.ui.tools;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.MotionEventCompat;

import com.welvavex.buildings.sketchup.R;

/**
 * The custom AppCompatEditText that is used in info panels to input values by user.
 */
public class InfoPanelEditText extends AppCompatEditText implements TextView.OnEditorActionListener, View.OnFocusChangeListener {


    private OnEditTextListener listener;
    private Resources res;

    public InfoPanelEditText(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        res = context.getResources();
    }

    public void setOnEditTextListener(OnEditTextListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // mutate gives this view its own drawable state, so the white tint is not applied to other
        // users of the same resource.
        Drawable d = res.getDrawable(R.drawable.rectangle_shape_cr2, null).mutate();
        DrawableCompat.setTint(d, Color.WHITE);
        setBackground(d);

        // The field starts non-focusable; onTouchEvent turns focus back on at the first touch
        // down.
        setFocusable(false);
        setFocusableInTouchMode(false);

        setOnEditorActionListener(this);
        setOnFocusChangeListener(this);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Back is seen here before the input method handles it, and the event still passes to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setFocusable(false);
            setFocusableInTouchMode(false);
            if (listener != null)
                listener.onEditingEnd(this);
        }
        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Focusability is turned on before the superclass handles the touch, so the same tap can
        // give the field focus.
        if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
            setFocusable(true);
            setFocusableInTouchMode(true);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            setFocusable(false);
            setFocusableInTouchMode(false);
            if (listener != null)
                listener.onEditingEnd(this);
        }
        // Returning false lets the default handling of the action run after the listener call.
        return false;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        setCursorVisible(hasFocus);
    }

    public interface OnEditTextListener {
        void onEditingEnd(InfoPanelEditText editText);
    }
}
