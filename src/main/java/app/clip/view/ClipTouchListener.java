/*
 * Turns touch input on a clip highlight view into zoom and pan changes on a shared ZoomModel.
 * onTouch sends single-pointer events to a GestureDetector whose callbacks are this object, and
 * multi-pointer events to a TwoFingerScaleDetector that calls back into the pinch methods.
 * Scrolls, flings and pinches write zoom and offsets straight onto the model, while double taps
 * either step through preset zoom levels or fit a rectangle found by the activity's hit test. The
 * animating flag links these paths: zoomAtTap and zoomToRect set it, and onDown refuses new
 * gestures while it is set.
 */
package app.clip.view;

import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.ralrorel.app.R;
import com.ralrorel.app.activity.ClipHighLightActivity;
import com.ralrorel.app.view.ClipArticle.ClipHighLightView;

import java.util.Objects;

import app.model.HitResult;
import app.config.ScreenConfig;
import jp.belralin.dxviewer.views.PinchListener;
import jp.belralin.dxviewer.views.TwoFingerScaleDetector;
import jp.belralin.dxviewer.views.ZoomState;

public final class ClipTouchListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener, PinchListener {

    /**
     * Set true once zoomAtTap or zoomToRect starts an animation; in this class it is cleared only
     * by resetZoom and by onDoubleTap just before a rectangle fit.
     */
    public boolean animating = false;
    /**
     * Filled by zoomToRect from the activity's size rather than the view's, and used there as the
     * bounds for the pan math.
     */
    public int viewHeight, viewWidth;

    public final GestureDetector gestureDetector;
    public final TwoFingerScaleDetector scaleDetector;

    public final ClipHighLightView view;
    /**
     * The constructor leaves this unset, yet every gesture callback dereferences it, so it must be
     * assigned before the first touch arrives.
     */
    public ZoomModel zoomModel;
    public final ClipHighLightActivity activity;

    public ClipTouchListener(ClipHighLightActivity activity, ClipHighLightView view) {
        this.view = view;
        this.activity = activity;

        this.scaleDetector = new TwoFingerScaleDetector(activity, this);
        this.gestureDetector = new GestureDetector(this);
    }

    @Override
    public void onPinchBegin(TwoFingerScaleDetector scaleDetector) {

    }

    @Override
    public void onPinchScale(TwoFingerScaleDetector detector) {
        // Span ratio between successive pinch events; factors at or below 0.01 are dropped so a
        // collapsed span cannot shrink the zoom to almost nothing.
        float scaleFactor = (float) detector.getSpanRatio();
        if (scaleFactor <= 0.01f) {
            return;
        }

        // Focus point as a fraction of the view size, so 0.5 is the center that the offset formula
        // below measures from.
        float focusX = detector.focusX / this.view.getWidth();
        float focusY = detector.focusY / this.view.getHeight();
        if (!Float.isInfinite(scaleFactor) && scaleFactor != 0.0f && !Float.isNaN(scaleFactor)) {
            // This field is used as an aspect ratio: with ratio 2 and zoom 3 the width factor is
            // min(3, 6) = 3 and the height factor min(3, 1.5) = 1.5, so neither axis is zoomed
            // more than the zoom itself.
            float ratio = zoomModel.zoomState.rotation;
            float oldZoomWidth = Math.min(zoomModel.zoom, zoomModel.zoom * ratio);
            float oldZoomHeight = Math.min(zoomModel.zoom, zoomModel.zoom / ratio);
            zoomModel.zoom *= scaleFactor;
            zoomModel.clampZoom();
            float newZoomWidth = Math.min(zoomModel.zoom, zoomModel.zoom * ratio);
            float newZoomHeight = Math.min(zoomModel.zoom, zoomModel.zoom / ratio);
            // keep the pinch focus point in place while scaling
            zoomModel.offsetX = (1.0f / oldZoomWidth - 1.0f / newZoomWidth) * (focusX - 0.5f) + zoomModel.offsetX;
            zoomModel.offsetY = (1.0f / oldZoomHeight - 1.0f / newZoomHeight) * (focusY - 0.5f) + zoomModel.offsetY;
            // Offsets are clamped here but not in onScroll, which is what lets a drag overshoot
            // the borders.
            zoomModel.clampOffset();
        }
    }

    @Override
    public void onPinchEnd(TwoFingerScaleDetector scaleDetector) {

    }

    public void resetZoom() {
        // Clears the animation flag and stops any fling by feeding a zero velocity with flinging
        // turned off.
        animating = false;
        zoomModel.flinging = false;
        zoomModel.flingBy(0.0f, 0.0f);
    }

    // Steps to the next zoom level (1, middle, max); past the last one it zooms back out to 1.
    public void zoomAtTap(MotionEvent e) {
        zoomModel.stopAnimation();
        float currentZoom = zoomModel.zoom;
        ZoomState zoomState = zoomModel.zoomState;
        float zoomMax = ZoomModel.getZoomMax(zoomState.rotation, (int) zoomState.scaleY, (int) zoomState.offsetX, (int) zoomState.scaleX, (int) zoomState.offsetY);
        // With zoomMax 8 the levels are 1, 4.2 and 8. From zoom 1 the loop stops at 4.2 and 1 >= 1
        // holds, so it goes to 4.2; from 2 it also stops at 4.2 but neither test holds, so it
        // jumps to 8; from 5 it stops at 8; from 8 no level is higher and the loop ends with i
        // equal to count.
        float[] zoomLevels = new float[]{1.0f, 4.2f * (zoomMax / 8.0f), zoomMax};
        int count = zoomLevels.length;
        int i = 0;
        while (i < count) {
            float level = zoomLevels[i];
            if (currentZoom < level) {
                if (1.0f >= currentZoom || currentZoom >= zoomLevels[1]) {
                    zoomModel.animateZoomAt(level, e.getX(), e.getY(), this);
                } else {
                    zoomModel.animateZoomAt(zoomLevels[2], e.getX(), e.getY(), this);
                }
                break;
            } else {
                i++;
            }
        }
        // Already at or past the top level: zoom back to 1 around the page center instead of the
        // tap point.
        if (i == count) {
            zoomModel.animateZoomTo(1.0f, 0.5f, 0.5f, this);
        }
        animating = true;
    }

    public void zoomToRect(RectF rect, RectF pageRect) {
        Objects.toString(pageRect);
        if (pageRect == null) {
            return;
        }

        float margin = 20;

        // A missing or zero-width target leaves the zoom and the animating flag untouched, which
        // onDoubleTap relies on to fall back to zoomAtTap.
        if (rect == null || rect.width() <= 0) {
            return;
        }

        // Subtracted from the usable height on phones only; tablets fit against the full view
        // height.
        float footer = this.activity.getResources().getDimension(R.dimen.clip_footer_height);

        viewWidth = this.view.activity.getWidth();
        viewHeight = this.view.activity.getHeight();

        zoomModel.stopAnimation();
        float zoom = zoomModel.zoomState.rotation, usedZoom = zoomModel.zoom;
        float usedZoomWidth = Math.min(usedZoom, usedZoom * zoom), usedZoomHeight = Math.min(usedZoom, usedZoom / zoom);

        // Scale that fits the page width into the view less the margin; ratioH does the same for
        // height. A 1000 px view and a 490 px page give (1000 - 20) / 490 = 2.
        float ratioW = (float) (this.view.getWidth() - margin) / pageRect.width();
        float ratioH;
        if (ScreenConfig.isTablet)
            ratioH = (float) (this.view.getHeight() - margin) / pageRect.height();
        else
            ratioH = (float) (this.view.getHeight() - footer - margin) / pageRect.height();

        float zoomWidth = usedZoomWidth * ratioW, zoomHeight = usedZoomHeight * ratioH;
        if ((zoomWidth <= 0.01f) || (zoomHeight <= 0.01f))
            return;

        float viewRatio = (float) viewWidth / viewHeight, rectRatio = rect.width() / rect.height();
        float ratioWNew = (float) this.view.getWidth() / (viewRatio);
        float ratioHNew = (float) (this.view.getHeight() - margin) / ratioWNew;
        float panX = 0.5f, panY = 0.5f;
        // Panning toward the rectangle is computed only in this branch; otherwise the zoom stays
        // centered at 0.5, 0.5.
        if (ratioHNew < zoomWidth) {
            float ratioX = (float) this.view.getWidth() / (this.view.getHeight() - footer - margin);
            float diffX = 0, offsetX = 0, offsetY = 0, diffY = 0;
            // A rectangle wider than the view's aspect is padded vertically by diffY on each side
            // to match it, and offsetY pushes the padded box back inside 0..viewHeight with a 15
            // px gap; narrower rectangles are padded horizontally the same way.
            if (rectRatio >= ratioX) {
                diffY = (rect.width() / ((float) this.view.getWidth() / this.view.getHeight()) - rect.height()) / 2;
                float topY = rect.top, bottomY = rect.bottom + diffY;
                if (topY - diffY < 0)
                    offsetY = diffY - topY + 15;
                else if (bottomY > viewHeight)
                    offsetY = viewHeight - bottomY - 15;
                else
                    offsetY = 0;
            } else {
                diffX = (rect.height() * ratioX - rect.width()) / 2.0F;
                float leftX = rect.left, rightX = rect.right + diffX;
                if (leftX - diffX < 0)
                    offsetX = diffX - leftX + 15;
                else if (rightX > viewWidth)
                    offsetX = viewWidth - rightX - 15;
            }
            // Pan targets are the shifted rectangle center as a fraction of the activity size.
            panX = (rect.centerX() + offsetX) / viewWidth;
            if (!(ScreenConfig.isTablet) && ratioH < ratioW) {
                // On phones the center moves down by half the footer, scaled to page units by the
                // binding fit ratio, but only when the rectangle bottom clears the footer.
                float diff = ((float) footer / 2) / ((float) (pageRect.height() / rect.height()) * ratioH);
                if ((viewHeight - rect.bottom - footer) >= 0)
                    panY = (rect.centerY() + offsetY + diff) / viewHeight;
                else
                    panY = (rect.centerY() + offsetY) / viewHeight;
            } else if (!(ScreenConfig.isTablet)) {
                float diff = ((float) footer / 2) / ((float) (pageRect.height() / rect.height()) * ratioW);
                if ((viewHeight - rect.bottom - footer) >= 0)
                    panY = (rect.centerY() + offsetY + diff) / viewHeight;
                else
                    panY = (rect.centerY() + offsetY) / viewHeight;
            } else {
                panY = (rect.centerY() + offsetY) / viewHeight;
            }
        }
        // if the zoomed page width fits on the screen, center on x-axis
        zoom = (ratioH > ratioW) ? zoomWidth : zoomHeight;
        // Compares a width derived from the display height and view aspect, times the chosen zoom,
        // against the display width.
        if (((this.activity.getResources().getDisplayMetrics().heightPixels - margin) * viewRatio - margin) * zoom <= this.activity.getResources().getDisplayMetrics().widthPixels) panX = 0.5f;
        // The smaller fit ratio binds: with ratioW 2 and ratioH 3 the width limits the fit, so
        // zoomWidth is used.
        if (ratioH > ratioW) {
            zoomModel.animateZoomTo(zoomWidth, panX, panY, this);
        } else {
            zoomModel.animateZoomTo(zoomHeight, panX, panY, this);
        }
        animating = true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // While an animation runs the down event is refused, so no new gesture starts on top of
        // it.
        if (!animating) {
            zoomModel.stopAnimation();
            return true;
        }
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Panning applies only when zoomed in; at zoom 1 a drag changes nothing but is still
        // consumed.
        if (zoomModel.zoom > 1.0f) {
            float dx = distanceX / view.getWidth();
            float dy = distanceY / view.getHeight();
            if (zoomModel.zoom == 1.0f) {
                dx = 0;
                dy = 0;
            }
            float zoom = zoomModel.zoom;
            float ratio = zoomModel.zoomState.rotation;
            // Converts the drag from view fractions to page offsets by the per-axis zoom, so the
            // page follows the finger by the same screen distance at any zoom.
            dx = dx / Math.min(zoom, zoom * ratio);
            dy = dy / Math.min(zoom, zoom / ratio);

            // slow down scrolling beyond the borders
            float offsetX = zoomModel.offsetX;
            float offsetXBorder = zoomModel.offsetXRight;
            // A step that moves further past a border keeps only 40 % of its length; steps back
            // toward the page are not slowed.
            if ((offsetX > offsetXBorder && dx > 0) || (offsetX < zoomModel.offsetXLeft && dx < 0)) {
                dx *= 0.4f;
            }
            float offsetY = zoomModel.offsetY;
            float offsetYBorder = zoomModel.offsetYBottom;
            if ((offsetY > offsetYBorder && dy > 0) || (offsetY < zoomModel.offsetYTop && dy < 0)) {
                dy *= 0.4f;
            }

            zoomModel.offsetX = offsetX + dx;
            zoomModel.offsetY = offsetY + dy;
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        if (!animating) {
            if (!(scaleDetector.pinching)) {

            }
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // While the view reports busy, flings are consumed with no effect.
        if (view.busy)
            return true;

        zoomModel.stopAnimation();
        if (scaleDetector.pinching) {
            return false;
        }
        if (zoomModel.zoom > 1.0f) {
            // Negated to match onScroll's sign, where distance is old minus new position, and
            // scaled to view fractions per second.
            velocityX = -velocityX / view.getWidth();
            velocityY = -velocityY / view.getHeight();
            zoomModel.flinging = true;
            zoomModel.flingBy(velocityX, velocityY);
        }
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // In landscape a double tap does no zooming.
        if (ScreenConfig.isLandscape) {

        } else {
            ClipHighLightView view = this.view;

            // While the screen config is dirty the hit test is skipped and the plain zoom step
            // applies.
            if (ScreenConfig.instance.isDirty) {
                zoomAtTap(e);
            } else {
                float xPos = e.getX(), yPos = e.getY();
                RectF canvasRect = view.bitmapPos;
                view.activity.getArticle(view.imagePart, canvasRect, xPos, yPos);
                HitResult hitResult = view.activity.onDoubleTap(view.imagePart, canvasRect, xPos, yPos, 0);
                if (hitResult == null) return true;

                int type = hitResult.type;

                // Hit type 0 or 4 takes the plain zoom step, type 2 fits the hit bounds within its
                // target bounds, and any other type leaves the zoom alone.
                if (type != 0) {
                    if (type != 2) {
                        if (type != 4) {

                        } else {
                            zoomAtTap(e);
                        }
                    } else {
                        RectF rect = hitResult.bounds;
                        RectF pageRect = hitResult.targetBounds;

                        float xPosf = e.getX();
                        float yPosf = e.getY();

                        // fit the hit rectangle; apply the normal zoom step only if no fit was started
                        animating = false;
                        zoomToRect(rect, pageRect);
                        if (!animating) zoomAtTap(e);
                    }
                } else {
                    zoomAtTap(e);
                }
            }
        }
        return super.onDoubleTap(e);
    }

    @Override
    public boolean onSingleTapConfirmed(final MotionEvent e) {

        float x = e.getX();
        float y = e.getY();

        // When the activity reports the click as handled, the top bar and footer toggle together,
        // both following the top bar's current visibility.
        if (this.view.activity != null && this.view.activity.onClick(this.view.imagePart, view.bitmapPos, x, y)) {
            if (this.view.activity.relTopBar.getVisibility() == View.VISIBLE) {
                this.view.activity.relTopBar.setVisibility(View.INVISIBLE);
                this.view.activity.llFooterClip.setVisibility(View.INVISIBLE);
            } else {
                this.view.activity.relTopBar.setVisibility(View.VISIBLE);
                this.view.activity.llFooterClip.setVisibility(View.VISIBLE);
            }
        }
        return true;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        boolean isTablet = ScreenConfig.isTablet;

        // Every event, multi-touch included, stamps the view's last touch time.
        this.view.setLastTouchTime(System.currentTimeMillis());
        // Lifting a finger stops any fling by sending a zero velocity.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            zoomModel.flinging = false;
            zoomModel.flingBy(0.0f, 0.0f);
        }
        // Events with two or more pointers go only to the scale detector, so the gesture detector
        // never sees them mid-pinch.
        if (event.getPointerCount() < 2) {
            gestureDetector.onTouchEvent(event);
        } else {
            scaleDetector.onTouchEvent(event);
        }
        // The event is always consumed, whatever the detectors returned.
        return true;
    }
}
