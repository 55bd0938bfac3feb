/*
 * Draws a bitmap stretched into a fixed box whose size is the image view's layout size minus its
 * padding, and reports that box as its intrinsic size. Drawing holds the lock monitor, so code
 * that swaps or recycles the bitmap under the same lock cannot do so mid-draw.
 */
package jp.belralin.dxviewer.views;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.concurrent.atomic.AtomicBoolean;

public final class ProductImageDrawable extends Drawable {

    public final ImageView imageView;

    public final int width;
    public final int height;

    public final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    public String url;
    public Bitmap bitmap;
    public final AtomicBoolean loading = new AtomicBoolean(false);
    public final AtomicBoolean lock = new AtomicBoolean(false);
    public String path;
    public boolean shown = true;
    public final Activity activity;

    @Override
    public void draw(Canvas canvas) {
        synchronized (lock) {
            // A null or recycled bitmap draws nothing instead of throwing.
            if (bitmap != null && !bitmap.isRecycled()) {
                Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                Rect dst = new Rect(0, 0, width, height);
                canvas.drawBitmap(bitmap, src, dst, paint);
            }
        }
    }

    @Override
    public int getIntrinsicHeight() {
        return this.height;
    }

    @Override
    public int getIntrinsicWidth() {
        return this.width;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        // 0 is PixelFormat.UNKNOWN.
        return 0;
    }

    public ProductImageDrawable(ImageView view, Activity activity) {
        this.imageView = view;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Needs explicit pixel sizes: width 200 with padding 10 and 10 gives 180, while
        // MATCH_PARENT or WRAP_CONTENT gives a negative size. Layout params must already be set,
        // or this throws NullPointerException.
        this.width = params.width - view.getPaddingLeft() - view.getPaddingRight();
        this.height = params.height - view.getPaddingTop() - view.getPaddingBottom();
        this.activity = activity;
    }
}
