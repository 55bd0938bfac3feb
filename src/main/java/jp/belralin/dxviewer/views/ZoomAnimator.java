/*
 * Runnable that moves the controller's scale linearly from startValue by valueDelta over duration.
 * It zooms around targetX and targetY, converted to fractions of the shared view's size, and
 * reposts itself on the controller's handler about every 20 ms. The final frame applies the exact
 * end value and calls finishCallback.resetZoom, so finishCallback must be set before the first
 * run.
 */
package jp.belralin.dxviewer.views;

import android.os.Handler;
import android.os.SystemClock;

public final class ZoomAnimator implements Runnable {

    public final ViewerZoomController controller;
    public ViewerGestureHandler finishCallback;
    public long duration;
    public long startTime;
    public double startValue;
    public double valueDelta;
    public float targetX;
    public float targetY;

    public ZoomAnimator(ViewerZoomController controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        long now = SystemClock.uptimeMillis();

        Handler h = controller.handler;

        if (now < startTime + duration) {
            // Example: with duration 200, 50 ms in, startValue 1 and valueDelta 1, the scale is
            // 1.25.
            double t = now - startTime;

            ViewerZoomController.zoomAt(controller, startValue + valueDelta * (t / (double) duration), targetX / (float) ViewerZoomController.viewerView.getWidth(), targetY / (float) ViewerZoomController.viewerView.getHeight());

            // The time this frame took is subtracted from 20 ms; a frame longer than 20 ms gives a
            // negative delay, and the next frame runs as soon as the handler can.
            h.postDelayed(this, 20L - (SystemClock.uptimeMillis() - now));
        } else {
            ViewerZoomController.zoomAt(controller, startValue + valueDelta, targetX / (float) ViewerZoomController.viewerView.getWidth(), targetY / (float) ViewerZoomController.viewerView.getHeight());
            finishCallback.resetZoom();
        }
    }
}
