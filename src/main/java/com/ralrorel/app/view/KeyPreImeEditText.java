/*
 * Text field that, when the Back key is released while it has focus, hides the soft keyboard and
 * notifies an optional BackKeyListener. This happens before the input method receives the key.
 */
package com.ralrorel.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import listener.BackKeyListener;

public class KeyPreImeEditText extends EditText {

    public BackKeyListener backKeyListener;

    public KeyPreImeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final boolean onKeyPreIme(int keyCode, KeyEvent keyEvent) {
        // Only the release of Back acts; its press and every other key pass through untouched.
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(this.getWindowToken(), 0);
            if (backKeyListener != null) {
                this.backKeyListener.onBackKeyActionDown(keyCode, keyEvent);
            }
        }
        // Returning false leaves the event unconsumed, so normal Back handling still follows.
        return false;
    }
}
