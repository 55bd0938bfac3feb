/*
 * Text view that tells a host activity, on each selection change, whether it currently has a text
 * selection.
 */
package com.ralrorel.app.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.ralrorel.app.activity.BaseActivity;

import listener.TextSelectionListener;

public class NotifyingSelectionTextView extends AppCompatTextView {
    /**
     * When set, it must implement TextSelectionListener, because it is cast to that type.
     */
    public BaseActivity host;

    public NotifyingSelectionTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        if (host != null) {
            // A range such as 3 to 7 counts as selected, so onTextSelected fires. Equal ends such
            // as 5 to 5 are a bare cursor, so onTextUnselected fires.
            if (hasSelection()) {
                ((TextSelectionListener) host).onTextSelected();
            } else {
                ((TextSelectionListener) host).onTextUnselected();
            }
        }
    }
}
