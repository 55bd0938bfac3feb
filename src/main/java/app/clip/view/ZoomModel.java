package app.clip.view;

import android.os.Handler;
import android.os.SystemClock;

import com.ralrorel.app.view.ClipArticle.ClipHighLightView;

import app.task.ProgressRunnable;
import jp.belralin.dxviewer.views.SpringScroller;
import jp.belralin.dxviewer.views.StatusProvider;
import jp.belralin.dxviewer.views.ZoomState;

/**
 * Zoom and pan of the clip view, the clip screen's counterpart of ViewerZoomController. zoom 1 shows the whole
 * page; offsetX/offsetY are the page point at the view's centre (0.5 is the middle) and the four bounds say how
 * far that point may go at the current zoom. Flings and the spring back into the bounds run on the two scrollers,
 * stepped every 20 ms by tickRunnable (ProgressRunnable kind 14); animateZoomAt/animateZoomTo run for 200 ms and
 * end in the listener's resetZoom. Every step is shown through frameListener.onFrame.
 */
public final class ZoomModel implements StatusProvider {

    private static final float MAX_ZOOM = 4.0f;

    public static ClipHighLightView frameListener;

    public final ClipHighLightView view;
    public ZoomState zoomState;
    public float zoom = 1.0f;
    public float offsetX = 0.5f;
    public float offsetY = 0.5f;
    public float offsetXLeft;
    public float offsetXRight;
    public float offsetYTop;
    public float offsetYBottom;
    public boolean flinging;
    public final SpringScroller horizontalScroller = new SpringScroller(this);
    public final SpringScroller verticalScroller = new SpringScroller(this);
    public final ProgressRunnable tickRunnable = new ProgressRunnable(this, 14);
    public final Handler handler = new Handler();
    private final ZoomAnimation animation = new ZoomAnimation();

    public ZoomModel(ClipHighLightView view, ClipHighLightView frameListener) {
        this.view = view;
        ZoomModel.frameListener = frameListener;
        horizontalScroller.deceleration = 7.5f;
        verticalScroller.deceleration = 7.5f;
        horizontalScroller.setSpringConstants();
        verticalScroller.setSpringConstants();
    }

    // Largest zoom for a page of this aspect ratio in a view of this size.
    public static float getZoomMax(float ratio, int pageHeight, int viewWidth, int pageWidth, int viewHeight) {
        float max = MAX_ZOOM;
        float minW = Math.min(1.0f, 1.0f / ratio);
        float minH = Math.min(1.0f, ratio);
        if (Math.abs(minW * pageWidth / viewHeight - pageWidth) < Math.abs(minH * pageHeight / viewWidth - pageHeight)) {
            if (ratio > 1) {
                max /= ratio;
            }
        } else if (!(ratio > 1)) {
            max *= ratio;
        }
        return max;
    }

    public void clampZoom() {
        float max = getZoomMax(zoomState.rotation, (int) zoomState.scaleY, (int) zoomState.offsetX, (int) zoomState.scaleX, (int) zoomState.offsetY);
        if (zoom < 1.0f) {
            zoom = 1.0f;
        } else if (zoom > max) {
            zoom = max;
        }
    }

    // Recomputes the bounds of the centre point for the current zoom; a zoom of 1 leaves no room to pan.
    public void clampOffset() {
        float r = zoomState.rotation;
        float edgeX = edge(Math.min(zoom, zoom * r));
        float edgeY = edge(Math.min(zoom, zoom / r));
        offsetXLeft = 0.5f - edgeX;
        offsetXRight = 0.5f + edgeX;
        offsetYTop = 0.5f - edgeY;
        offsetYBottom = 0.5f + edgeY;
    }

    private static float edge(float zoom) {
        return Math.max(0.0f, (zoom - 1.0f) / zoom * 0.5f);
    }

    // Called after zoomState is set: brings zoom and bounds in line with the new page.
    public void update() {
        clampZoom();
        clampOffset();
    }

    public void notifyChanged() {
        frameListener.onFrame(SystemClock.uptimeMillis());
    }

    public void reset() {
        stopAnimation();
        flinging = false;
        zoom = 1.0f;
        offsetX = 0.5f;
        offsetY = 0.5f;
        offsetXLeft = 0.5f;
        offsetXRight = 0.5f;
        offsetYTop = 0.5f;
        offsetYBottom = 0.5f;
    }

    public void stopAnimation() {
        handler.removeCallbacks(tickRunnable);
        handler.removeCallbacks(animation);
    }

    // Starts the scrollers from the current centre with this velocity (view widths/heights per second); with a
    // velocity of 0 they only spring back into the bounds.
    public void flingBy(float velocityX, float velocityY) {
        if (zoom == 1.0f) {
            velocityY = 0.0f;
        }
        float r = zoomState.rotation;
        long now = SystemClock.uptimeMillis();
        horizontalScroller.velocity = velocityX / Math.min(zoom, zoom * r);
        horizontalScroller.position = offsetX;
        horizontalScroller.lastTime = now;
        verticalScroller.velocity = velocityY / Math.min(zoom, zoom / r);
        verticalScroller.position = offsetY;
        verticalScroller.lastTime = now;
        horizontalScroller.minBound = offsetXLeft;
        horizontalScroller.maxBound = offsetXRight;
        verticalScroller.minBound = offsetYTop;
        verticalScroller.maxBound = offsetYBottom;
        handler.removeCallbacks(tickRunnable);
        handler.post(tickRunnable);
    }

    // Zooms to finalZoom keeping the page point under (x, y), in view pixels, in place.
    public void animateZoomAt(float finalZoom, float x, float y, ClipTouchListener listener) {
        float r = zoomState.rotation;
        float max = getZoomMax(r, (int) zoomState.scaleY, (int) zoomState.offsetX, (int) zoomState.scaleX, (int) zoomState.offsetY);
        float end = finalZoom < 1.0f ? 1.0f : Math.min(finalZoom, max);
        float focusX = x / view.getWidth() - 0.5f;
        float focusY = y / view.getHeight() - 0.5f;
        float targetX = offsetX + focusX * (1.0f / Math.min(zoom, zoom * r) - 1.0f / Math.min(end, end * r));
        float targetY = offsetY + focusY * (1.0f / Math.min(zoom, zoom / r) - 1.0f / Math.min(end, end / r));
        animateZoomTo(end, targetX, targetY, listener);
    }

    public void animateZoomTo(float finalZoom, float targetX, float targetY, ClipTouchListener listener) {
        stopAnimation();
        ZoomAnimation a = animation;
        a.listener = listener;
        a.startTime = SystemClock.uptimeMillis();
        a.startZoom = zoom;
        a.startX = offsetX;
        a.startY = offsetY;
        a.deltaZoom = finalZoom - zoom;
        a.deltaX = targetX - offsetX;
        a.deltaY = targetY - offsetY;
        handler.postDelayed(a, ZoomAnimation.STEP);
    }

    // The scrollers never stop early for this view.
    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public boolean isFinished() {
        return false;
    }

    private final class ZoomAnimation implements Runnable {
        static final long DURATION = 200;
        static final long STEP = 10;
        ClipTouchListener listener;
        long startTime;
        float startZoom, startX, startY, deltaZoom, deltaX, deltaY;

        @Override
        public void run() {
            long now = SystemClock.uptimeMillis();
            if (now < startTime + DURATION - STEP) {
                float progress = (float) (now - startTime) / DURATION;
                zoom = startZoom + progress * deltaZoom;
                // The centre moves faster while the zoom is still small, so the point in view stays steady.
                float ratio = zoom / (startZoom + deltaZoom);
                offsetX = startX + deltaX * progress / ratio;
                offsetY = startY + deltaY * progress / ratio;
                clampZoom();
                clampOffset();
                frameListener.onFrame(now);
                handler.postDelayed(this, STEP);
            } else {
                zoom = startZoom + deltaZoom;
                offsetX = startX + deltaX;
                offsetY = startY + deltaY;
                clampZoom();
                clampOffset();
                frameListener.onFrame(now);
                listener.resetZoom();
            }
        }
    }
}
