/*
 * Image view whose measured width is whatever the parent's width spec offers, and whose height
 * keeps the drawable's proportions; the height spec is ignored.
 */
package com.ralrorel.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class AspectRatioImageView extends ImageView {
    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onMeasure(int widthSpec, int heightSpec) {
        int width = View.MeasureSpec.getSize(widthSpec);
        // Scales the intrinsic height by width over intrinsic width; a 400x300 drawable at width
        // 800 gives 300 * 800 / 400 = 600, with multiplication first to keep integer precision.
        int height = getDrawable().getIntrinsicHeight() * width / getDrawable().getIntrinsicWidth();
        setMeasuredDimension(width, height);
    }
}
