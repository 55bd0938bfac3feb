/*
 * Frame step for an animated zoom and pan of a ViewerZoomController. Each run computes progress
 * from SystemClock.uptimeMillis against startTime and duration. It writes the interpolated scale
 * and pan into the target, clamps the scale, updates bounds, requests a redraw and posts itself
 * again after finishMargin milliseconds. Once the time is within finishMargin of the end, it
 * writes the exact final values and calls resetZoom on the listener, which must be a
 * ViewerGestureHandler. All fields must be set before the first post, with startTime in the
 * uptimeMillis time base.
 */
package jp.belralin.dxviewer.views;

import android.os.SystemClock;

public final class ScrollAnimator implements Runnable {
    public final ViewerZoomController target;
    public long duration;
    public double startScale;
    public double deltaScale;
    public double startX;
    public double startY;
    public double deltaX;
    public double deltaY;
    public long startTime;
    public long finishMargin;
    public AnimationCallback listener;

    public ScrollAnimator(ViewerZoomController target) {
        this.target = target;
    }

    @Override
    public final void run() {
        long uptimeMillis = SystemClock.uptimeMillis();
        long start = this.startTime;
        long length = this.duration;
        // finishMargin serves both as the delay between frames and as how early the animation
        // counts as finished.
        long end = (start + length) - this.finishMargin;
        ViewerZoomController target = this.target;
        if (uptimeMillis < end) {
            double progress = (float) (uptimeMillis - start) / length;
            double scale = progress * this.deltaScale + this.startScale;
            // Pan progress is divided by the ratio of the current scale to the final scale.
            // Example: start 0, duration 300 and now 150 give progress 0.5; scaling from 1 to 2
            // gives scale 1.5 and ratio 0.75, so a deltaX of 100 moves x by 100 * 0.5 / 0.75,
            // about 67.
            double ratio = scale / (this.deltaScale + this.startScale);
            double x = this.deltaX * progress / ratio + this.startX;
            double y = progress * this.deltaY / ratio + this.startY;
            target.scale = scale;
            target.clampScale();
            target.panX = x;
            target.panY = y;
            target.updateBounds();
            ViewerZoomController.viewerView.postRedraw(uptimeMillis);
            // Reposts itself on the target's handler until the end is reached.
            target.handler.postDelayed(this, this.finishMargin);
        } else {
            double scale = this.startScale + this.deltaScale;
            double x = this.startX + this.deltaX;
            double y = this.startY + this.deltaY;
            target.scale = scale;
            target.clampScale();
            target.panX = x;
            target.panY = y;
            target.updateBounds();
            ViewerZoomController.viewerView.postRedraw(uptimeMillis);
            ((ViewerGestureHandler) this.listener).resetZoom();
        }
    }
}
