/*
 * Draws a single shared button bitmap stretched to the view's size, in place of normal view
 * drawing. The first instance decodes the bitmap into a static field, and every later instance
 * reuses it.
 */
package jp.belralin.dxviewer.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import jp.belralin.dxviewer.R;

public class CustomImageButton extends DoubleTapView {
    public static Bitmap icon;
    /**
     * Flag 2 is Paint.FILTER_BITMAP_FLAG, which smooths the bitmap when it is scaled.
     */
    public static final Paint paint = new Paint(2);

    public CustomImageButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        // A failed decode leaves icon null, and draw then paints nothing.
        try {
            if (icon == null) {
                icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.btn_hiritsusyukusi);
            }
        } catch (Throwable ignore) {
        }
    }

    @Override
    public final void draw(Canvas canvas) {
        Bitmap bmp = icon;
        Rect rect = new Rect(0, 0, getWidth(), getHeight());

        // A recycled bitmap is skipped as well, because drawing it would throw.
        if (bmp != null && !bmp.isRecycled()) {
            Rect fw_re2 = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
            canvas.drawBitmap(bmp, fw_re2, rect, paint);
        }
    }
}
