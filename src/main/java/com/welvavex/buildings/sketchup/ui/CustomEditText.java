/*
 * EditText that takes over the back key while the soft keyboard is open: it drops focus, hides the
 * keyboard and tells a registered EditTextListener.
 */
package com.welvavex.buildings.sketchup.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.EditText;

import com.welvavex.buildings.sketchup.common.Utils;

/**
 * Custom Edit text class to override the hide keypad listener
 *
 */
public class CustomEditText extends EditText {

    private EditTextListener listener;
    private final Context context ;

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void registerListener(EditTextListener callBack ){
        this.listener = callBack;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        Log.d("stylelistadapter","onKeyPreIme");

        // Handled before the input method sees the key. Focus and touch focusability are turned
        // off so the field cannot take focus again by itself, and returning true consumes the key.
        // A listener must be registered first.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.setFocusable(false);
            this.setFocusableInTouchMode(false);
            clearFocus();
            setCursorVisible(false);

            Utils.hideSoftKeyboard(context, this);
            listener.onKeyBackPressed(this);
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }

}
