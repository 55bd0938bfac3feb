/*
 * Runnable that holds a drawable and a scale and later hands both to the view's updateDrawable, so
 * the swap can be queued and done afterwards.
 */
package imagezoom;

import android.graphics.drawable.Drawable;

import jp.belralin.dxviewer.imagezoom.CustomImageView;

public final class PendingDrawable
		implements Runnable {

	public final CustomImageView view;
	public final Drawable drawable;
	public final float scale;

	public PendingDrawable(CustomImageView imageView, Drawable drawable, float scale) {
		this.view = imageView;
		this.drawable = drawable;
		this.scale = scale;
	}

	@Override public void run() {
		view.updateDrawable(drawable, scale);
	}
}
