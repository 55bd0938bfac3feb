/*
 * Zoom and pan state for the page viewer. Scale stays between 1 and a limit based on the page
 * shape, and panX and panY stay within bounds around 0.5 that widen as the page is zoomed. zoomAt
 * rescales around a touch point, startScroll loads two SpringScroller instances and posts a
 * ProgressRunnable to drive them, and startFling animates scale and pan together through a
 * ScrollAnimator. All of these runnables are posted on one Handler, and startFling calls
 * cancelAnimations first to remove any still queued.
 */
package jp.belralin.dxviewer.views;

import android.os.Handler;
import android.os.SystemClock;

import app.task.ProgressRunnable;

public final class ViewerZoomController implements StatusProvider {

    /**
     * maxZoom is static and shared by all instances; getMaxZoom lowers it for tall or wide pages.
     */
    public static float maxZoom = 4;
    public static float defaultZoom = 2;
    /**
     * Static, so each new controller replaces the view used by every instance, including the width
     * and height that ZoomAnimator reads.
     */
    public static ViewerView viewerView;
    public double leftBound;
    public ZoomState pageMetrics;
    /**
     * The horizontal scroller reports to a PageTurnProvider built on this controller, while the
     * vertical one reports to this controller as its StatusProvider.
     */
    public final SpringScroller scrollerX = new SpringScroller(new PageTurnProvider(this));
    public final SpringScroller scrollerY = new SpringScroller(this);
    public final ViewerView host;
    public double scale;
    public double bottomBound;
    public double panY;
    public double panX;
    public boolean zooming = false;
    // a finger dragged the page since the last animated zoom: only then does the page turn at an edge (PageTurnProvider)
    public boolean dragged;
    public double rightBound;
    public double topBound;
    public final ZoomAnimator zoomAnimator = new ZoomAnimator(this);
    public final ScrollAnimator flingAnimator = new ScrollAnimator(this);
    public final ProgressRunnable updateRunnable = new ProgressRunnable(this, 21);
    public final Handler handler = new Handler();

    public ViewerZoomController(ViewerView host, ViewerView viewerView1) {
        this.host = host;
        // Deceleration is set on both scrollers before setSpringConstants is called on them.
        scrollerX.deceleration = 7.5f;
        scrollerY.deceleration = 7.5f;
        scrollerX.setSpringConstants();
        scrollerY.setSpringConstants();

        this.viewerView = viewerView1;
    }

    /**
     * x and y are fractions of the view size. The visible span on each axis is 1 over the
     * effective scale, which is the smaller of scale and scale times (or divided by) the ratio.
     * Adding (x - 0.5) times the change in span keeps the page point under the finger fixed.
     * Example: ratio 1, scale from 1 to 2, x 0.75 gives panX plus 0.25 * (1 - 0.5) = 0.125.
     */
    public static void zoomAt(ViewerZoomController c, double scale, float x, float y) {
        double oldW = Math.min(c.scale, c.scale * c.pageMetrics.rotation);
        double oldH = Math.min(c.scale, c.scale / c.pageMetrics.rotation);

        c.scale = scale;
        // Clamping runs before newW and newH are read, so a request beyond the limits pans only as
        // far as the scale actually reached.
        c.clampScale();

        double newW = Math.min(c.scale, c.scale * c.pageMetrics.rotation);
        double newH = Math.min(c.scale, c.scale / c.pageMetrics.rotation);

        c.panX += (x - .5f) * (1 / oldW - 1 / newW);
        c.panY += (y - .5f) * (1 / oldH - 1 / newH);
        c.updateBounds();
    }

    /**
     * Divides the view-space velocity by each axis's effective scale to get pan units, then starts
     * each scroller from the current pan and the current bounds.
     */
    public final void startScroll(float x, float y) {
        // At scale 1, vertical velocity is dropped, so an unzoomed page moves only sideways.
        if (scale == 1) {
            y = 0;
        }

        float r = pageMetrics.rotation;

        long now = SystemClock.uptimeMillis();

        double sv = Math.min(scale, scale * r);
        scrollerX.velocity = x / sv;
        scrollerX.position = panX;
        scrollerX.lastTime = now;

        sv = Math.min(scale, scale / r);
        scrollerY.velocity = y / sv;
        scrollerY.position = panY;
        scrollerY.lastTime = now;

        scrollerX.minBound = leftBound;
        scrollerX.maxBound = rightBound;
        scrollerY.minBound = topBound;
        scrollerY.maxBound = bottomBound;

        // A pending update is removed before posting, so only one update loop runs; when the
        // highlight helper has zoomLocked set, nothing is posted and the scrollers do not move.
        handler.removeCallbacks(updateRunnable);

        if (!viewerView.mHighlightHelper.zoomLocked) {
            handler.post(updateRunnable);
        }
    }

    /**
     * Returns half the fraction of the page hidden at scale v: 0 at or below 1, 0.25 at 2, 0.375
     * at 4.
     */
    public static double edgeOffset(double v) {
        return Math.max(0, (v - 1) / v * .5);
    }

    // Limits the maximum zoom according to the page's aspect ratio.
    public final float getMaxZoom() {
        // Ratio comes from rotation, page size from scaleX and scaleY, and view size from offsetX
        // and offsetY. The test compares how far each scaled size differs from the page size, then
        // divides maxZoom by a ratio above 1 on the first branch or multiplies it by a ratio of 1
        // or less on the second. Example: maxZoom 4 and ratio 2 on the first branch give 2; in the
        // other two cases maxZoom is returned unchanged.
        float ratio = pageMetrics.rotation;
        int pageHeight = (int) pageMetrics.scaleY;
        int viewWidth = (int) pageMetrics.offsetX;
        int pageWidth = (int) pageMetrics.scaleX;
        int viewHeight = (int) pageMetrics.offsetY;

        float max = maxZoom;

        float minW = Math.min(1.0f, 1.0f / ratio);
        float fw = pageWidth;
        float minH = Math.min(1.0f, ratio);
        float fh = pageHeight;

        if (Math.abs(minW * fw / viewHeight - fw) < Math.abs(minH * fh / viewWidth - fh)) {
            if (ratio > 1) {
                max /= ratio;
            }
        } else if (!(ratio > 1)) {
            max *= ratio;
        }
        return max;
    }

    /**
     * Keeps scale between 1 and getMaxZoom; pageMetrics must be set first, because getMaxZoom
     * reads it.
     */
    public final void clampScale() {
        if (scale < 1) {
            scale = 1;
        } else if (scale > getMaxZoom()) {
            scale = getMaxZoom();
        }
    }

    public final void setPageMetrics(ZoomState pm) {
        // The new metrics must be stored before clampScale and updateBounds run, since both read
        // them.
        pageMetrics = pm;
        clampScale();
        updateBounds();
    }

    /**
     * Removes all three runnables this controller posts on the handler, so no queued frame runs
     * afterwards.
     */
    public final void cancelAnimations() {
        handler.removeCallbacks(updateRunnable);
        Handler h = handler;
        h.removeCallbacks(flingAnimator);
        h.removeCallbacks(zoomAnimator);
    }

    // The vertical scroller never stops early for the page view.
    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public boolean isFinished() {
        return false;
    }

    /**
     * On each axis the bounds run from 0.5 minus edgeOffset to 0.5 plus edgeOffset of the
     * effective scale. Example: ratio 2 and scale 2 give width min(2, 4) = 2, so 0.25 to 0.75, and
     * height min(2, 1) = 1, which fixes top and bottom at 0.5.
     */
    public final void updateBounds() {
        float r = pageMetrics.rotation;
        double sw = Math.min(scale, scale * r);
        double sh = Math.min(scale, scale / r);

        leftBound = .5 - edgeOffset(sw);
        rightBound = .5 + edgeOffset(sw);
        topBound = .5 - edgeOffset(sh);
        bottomBound = .5 + edgeOffset(sh);
    }

    /**
     * Cancels all running animation, then fills the ScrollAnimator with start values and the
     * deltas to the targets. It runs for 200 ms, and its first frame is posted finishMargin (10
     * ms) later.
     */
    public final void startFling(double finalScale, double targetPanX, double targetPanY, final AnimationCallback animationCallback) {
        cancelAnimations();

        ScrollAnimator f = flingAnimator;
        f.listener = animationCallback;
        f.startTime = SystemClock.uptimeMillis();
        f.duration = 200;
        f.finishMargin = 10;
        f.startScale = scale;
        f.startX = panX;
        f.startY = panY;
        f.deltaX = targetPanX - f.startX;
        f.deltaY = targetPanY - f.startY;
        f.deltaScale = finalScale - f.startScale;
        handler.postDelayed(f, f.finishMargin);
    }

}
