package jp.belralin.dxviewer.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;
import android.view.WindowManager;

/**
 * Shadow view that displays a copy of the dragged view's image.
 */
public final class DragShadowView extends View {

    // The floating bitmap
    public final Bitmap bitmap;
    // The Activity's WindowManager
    public final WindowManager windowManager;
    // Drawing offset
    public final int offsetX;
    // Drawing offset
    public final int offsetY;
    // Scale used to reduce the bitmap
    public final float scale;
    // Window layout params
    public WindowManager.LayoutParams layoutParams;

    public DragShadowView(Activity parent, Bitmap bitmap, int originX,
            int originY, int width, int height) {
        // Library call to Landroid/view/View;-><init>(Landroid/content/Context;)V
        super(parent);
        this.scale = 1.0f;
        // Library call to getSystemService(Ljava/lang/String;)Ljava/lang/Object;
        this.windowManager = (WindowManager) parent
                .getSystemService(Context.WINDOW_SERVICE);
        Matrix matrix = new Matrix();
        float floatWidth = (float) width;
        float shadowScale = (0.0f + floatWidth) / floatWidth;
        // Library call to setScale(FF)V
        matrix.setScale(shadowScale, shadowScale);
        this.bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        this.offsetX = originX;
        this.offsetY = originY;
    }

    @Override
    public final void onDetachedFromWindow() {
        // Library call to onDetachedFromWindow()V
        super.onDetachedFromWindow();
        // Library call to recycle()V
        this.bitmap.recycle();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        Bitmap bitmap = this.bitmap;
        float f = this.scale;
        if (f < 0.999f) {
            float width = (float) bitmap.getWidth();
            float translate = (width - (width * f)) / 2.0f;
            // Library call to translate(FF)V
            canvas.translate(translate, translate);
            // Library call to scale(FF)V
            canvas.scale(f, f);
        }
        // Library call to drawBitmap(Landroid/graphics/Bitmap;FFLandroid/graphics/Paint;)V
        canvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Bitmap bitmap = this.bitmap;
        // Library call to setMeasuredDimension(II)V
        setMeasuredDimension(bitmap.getWidth(), bitmap.getHeight());
    }
}
