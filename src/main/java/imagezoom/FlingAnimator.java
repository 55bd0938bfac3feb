/*
 * Eased pan that moves a CustomImageView toward a target offset over 300 ms. It reposts itself on
 * the view's handler until time runs out, then applies a final correction from the display rect.
 */
package imagezoom;

import android.graphics.RectF;

import jp.belralin.dxviewer.imagezoom.CustomImageView;

public final class FlingAnimator
		implements Runnable {

	public final CustomImageView view;
	public final long startTime;
	public final double targetX;
	public final double targetY;
	public double currentX;
	public double currentY;

	public FlingAnimator(CustomImageView imageView, long startTime, double targetX, double targetY) {
		view = imageView;
		this.startTime = startTime;
		this.targetX = targetX;
		this.targetY = targetY;
		currentX = 0;
		currentY = 0;
	}

	@Override public void run() {
		// Capping elapsed time at 300 makes the final frame land exactly on the target. Example:
		// at 150 ms, progress is -0.5 and the factor is 1 - 0.125 = 0.875 of the target.
		double t = Math.min(300, System.currentTimeMillis() - startTime);
		// cubic ease-out over 300 ms
		double progress = t / 300.0d - 1.0d;
		double interpY = progress * progress * progress + 1.0d;
		double deltaX = interpY * targetX;
		double deltaY = interpY * targetY;

		// Only the increment since the last frame is applied, because translateWithinBounds moves
		// relative to the current position.
		view.translateWithinBounds(deltaX - currentX, deltaY - currentY);

		currentX = deltaX;
		currentY = deltaY;

		if (t < 300) view.handler.post(this);
		else {
			RectF rect = view.getDisplayRect(view.matrix2);
			// After the last frame, any nonzero left or top of the display rect is passed as one
			// more translation.
			if (rect.left != 0 || rect.top != 0) {
				view.translateWithinBounds(rect.left, rect.top);
			}
		}
	}
}
