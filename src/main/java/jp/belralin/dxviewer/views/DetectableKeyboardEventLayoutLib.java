/*
 * Measures and lays out exactly like a LinearLayout, because its onMeasure only forwards to the
 * superclass.
 */
package jp.belralin.dxviewer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class DetectableKeyboardEventLayoutLib extends LinearLayout {

    public DetectableKeyboardEventLayoutLib(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
