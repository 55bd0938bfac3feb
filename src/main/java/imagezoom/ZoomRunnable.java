/*
 * Animated zoom of a CustomImageView from startScale by deltaScale over duration milliseconds,
 * about the point (focusX, focusY). It reposts itself on the view's handler each frame. On the
 * last frame it updates baseScale, starts a short zoom back to the minimum if the result is below
 * it, and calls fixTranslation.
 */
package imagezoom;

import jp.belralin.dxviewer.imagezoom.CustomImageView;

public final class ZoomRunnable
		implements Runnable {

	public final CustomImageView view;
	public final long startTime;
	public final float deltaScale;
	public final float startScale;
	public final float focusX;
	public final float focusY;
	public final float duration;

	public ZoomRunnable(CustomImageView imageView, float duration, long startTime, float deltaScale, float startScale, float focusX, float focusY) {
		view = imageView;
		this.duration = duration;
		this.startTime = startTime;
		this.deltaScale = deltaScale;
		this.startScale = startScale;
		this.focusX = focusX;
		this.focusY = focusY;
	}

	@Override public void run() {
		float t = Math.min(duration, (float) (System.currentTimeMillis() - startTime));
		// cubic ease-in-out of deltaScale over duration
		double progress = t / (duration / 2.0d);
		double change;
		if (progress < 1.0d) {
			change = deltaScale / 2.0d * progress * progress * progress;
		} else {
			double shifted = progress - 2.0d;
			change = (shifted * shifted * shifted + 2.0d) * (deltaScale / 2.0d);
		}
		float scale = startScale + (float) change;

		view.zoomTo(scale, focusX, focusY);

		if (t < duration) {
			view.handler.post(this);
		} else {
			float localScale = view.getScale(view.matrix2);
			// baseScale is left alone while a pinch is in progress, because ScaleListener is
			// measuring its factor from that value.
			if (!view.mScaleDetector.isInProgress()) view.fw_bs = localScale;
			if (localScale < view.getMinScale()) {
				// A result below minimum is followed by a 50 ms zoom back to it, centred on the
				// view.
				view.animateZoom(view.getMinScale(), view.getWidth() / 2f, view.getHeight() / 2f, 50f);
			}
			view.fixTranslation();
		}
	}
}
