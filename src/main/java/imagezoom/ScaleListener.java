/*
 * Pinch-zoom handler for a CustomImageView. It scales from the view's baseScale by the detector's
 * cumulative factor and applies the result at the pinch focus. It then sets touchMode to 1 so the
 * next double tap in GestureListener steps in from the new scale.
 */
package imagezoom;

import android.view.ScaleGestureDetector;

import jp.belralin.dxviewer.imagezoom.CustomImageView;

public final class ScaleListener
		extends ScaleGestureDetector.SimpleOnScaleGestureListener {
	public final CustomImageView view;

	public ScaleListener(CustomImageView imageView) {
		view = imageView;
	}

	@Override public boolean onScale(ScaleGestureDetector detector) {
		float span = detector.getCurrentSpan() - detector.getPreviousSpan();
		// The factor multiplies baseScale, not the current scale, so baseScale has to hold the
		// scale at which the pinch started.
		float targetScale = view.fw_bs * detector.getScaleFactor();
		if (view.zoomEnabled) {
			// The lower bound is 0.1 below min, so a pinch can shrink the image slightly past the
			// minimum scale.
			targetScale = Math.min(view.getMaxScale(), Math.max(targetScale, view.getMinScale() - 0.1f));
			view.zoomTo(targetScale, detector.getFocusX(), detector.getFocusY());
			view.fw_bs = Math.min(view.getMaxScale(), Math.max(targetScale, view.getMinScale() - 1.0f));
			view.mode = 1;
			view.invalidate();
			return true;
		}
		// With zoom disabled, false is returned so the detector keeps accumulating its factor.
		return false;
	}
}
