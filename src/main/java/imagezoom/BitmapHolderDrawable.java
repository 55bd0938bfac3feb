/*
 * Drawable that paints one bitmap at its own size from the canvas origin. Dithering and bitmap
 * filtering are on, so scaled draws are smoothed, and alpha and color filter changes go into the
 * same paint.
 */
package imagezoom;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public final class BitmapHolderDrawable
		extends Drawable {

	public final Bitmap bitmap;
	public final Paint paint;

	public BitmapHolderDrawable(Bitmap bitmap) {
		this.bitmap = bitmap;

		// One paint per drawable, so setAlpha and setColorFilter change only how this bitmap is
		// drawn.
		paint = new Paint();
		paint.setDither(true);
		paint.setFilterBitmap(true);
	}

	@Override public void draw(Canvas canvas) {
		// Draws at (0, 0) without using getBounds(), so any scaling or placement has to come from
		// the canvas matrix.
		canvas.drawBitmap(bitmap, 0, 0, paint);
	}

	@Override public int getIntrinsicWidth() {
		return bitmap.getWidth();
	}

	@Override public int getIntrinsicHeight() {
		return bitmap.getHeight();
	}

	/**
	 * Minimum size equals the intrinsic size, so a layout cannot report this drawable as smaller
	 * than the bitmap.
	 */
	@Override public int getMinimumWidth() {
		return bitmap.getWidth();
	}

	@Override public int getMinimumHeight() {
		return bitmap.getHeight();
	}

	@Override public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
	}

	@Override public int getOpacity() {
		// Always reports translucent, whatever the alpha or bitmap content.
		return PixelFormat.TRANSLUCENT;
	}
}
