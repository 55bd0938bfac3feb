/*
 * Frame layout that clips its children's drawing to a rounded rectangle matching its bounds. The
 * corner radius is read once from a styled attribute. onSizeChanged rebuilds the clip path for
 * each new size, and dispatchDraw applies that path around the children's drawing.
 */
package com.ralrorel.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.ralrorel.app.AttrIds;

public class RoundClipFrameLayout extends FrameLayout {

    public final int cornerRadius;
    public final RectF clipRect = new RectF();
    public final Path clipPath = new Path();

    public RoundClipFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AttrIds.extraAttrs, 0, 0);
        // Index 0 of the attribute set; when it is missing the radius is 0, giving square corners.
        cornerRadius = typedArray.getDimensionPixelSize(0, 0);
        typedArray.recycle();
    }

    @Override
    public final void dispatchDraw(Canvas canvas) {
        int saveCount = canvas.save();
        // Only the children are clipped; the layout's own background is drawn before dispatchDraw
        // and keeps its square corners.
        canvas.clipPath(clipPath);
        super.dispatchDraw(canvas);
        // Restoring to the saved count removes the clip, so drawing done after the children is not
        // clipped.
        canvas.restoreToCount(saveCount);
    }

    @Override
    public final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        clipRect.set(0.0f, 0.0f, (float) width, (float) height);
        clipPath.reset();
        // For a 200 by 100 view with radius 16, this path covers the full bounds with 16 px
        // rounded corners.
        clipPath.addRoundRect(clipRect, (float) cornerRadius, (float) cornerRadius, Path.Direction.CW);
        clipPath.close();
    }
}
