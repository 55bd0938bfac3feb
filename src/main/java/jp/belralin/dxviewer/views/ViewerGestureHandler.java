/*
 * Turns raw touches on the viewer into page navigation: pinch zoom, pan and fling, stepped
 * double-tap zoom, zoom-to-article, long-press article lookup and single-tap menu toggling.
 * onTouch sends single-pointer events to a GestureDetector and multi-pointer events to a
 * TwoFingerScaleDetector, and both call back into this object. Most handlers change the shared
 * ViewerZoomController, whose scale is applied per axis through the aspect held in
 * pageMetrics.rotation. The flags animating, zoomLocked, scaling and suppressTap, plus
 * lastScaleEndTime, carry state between gestures and decide which later events are ignored.
 * zoomController is left null by the constructor and must be assigned before events arrive.
 */
package jp.belralin.dxviewer.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.RectF;
import android.os.Handler;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import callbacks.HighlightCallbacks;
import callback.LongTapCallbacks;
import app.config.ScreenConfig;
import app.model.ArticleListResult;
import app.model.ArticleRef;
import app.model.Highlight;
import app.model.HitResult;
import layout.LayoutUtils;
import app.viewer.ViewerFragment;

import com.ralrorel.app.activity.BaseActivity;

import java.util.ArrayList;
import java.util.Objects;

public final class ViewerGestureHandler extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener, PinchListener, AnimationCallback {
    public ViewerZoomController zoomController;
    /**
     * Set in zoomToFit from the current page and used there, with contentHeight, as the page
     * extent when converting target coordinates into 0..1 center ratios.
     */
    public int contentWidth;
    public int contentHeight;
    /**
     * Finger span recorded at pinch start; onPinchEnd compares the final span against it.
     */
    public double startSpan;
    /**
     * Set true once animateZoom or zoomToFit starts a zoom animation. While it is true, onScroll
     * and onFling ignore input. resetZoom clears it.
     */
    public boolean animating = false;
    /**
     * When true, pinch, pan, fling and zoom animations are all refused.
     */
    public boolean zoomLocked = false;
    /**
     * Set by a double tap that hits a type-3 link. It blocks the next long-press lookup, which
     * then clears it.
     */
    public boolean suppressTap = false;
    public boolean scaling = false;
    /**
     * onLongPress uses this to ignore long presses within 500 ms of a pinch ending.
     */
    public long lastScaleEndTime = 0L;
    public final ViewerView viewer;
    public final Activity activity;
    public final TwoFingerScaleDetector scaleDetector;
    public final GestureDetector gestureDetector;
    public final ViewerFragment config;

    /**
     * Both detectors report back to this object; onTouch decides which one sees each event.
     */
    public ViewerGestureHandler(Activity activity, ViewerView view) {
        viewer = view;
        this.activity = activity;
        scaleDetector = new TwoFingerScaleDetector(activity, this);
        gestureDetector = new GestureDetector(this);
        config = new ViewerFragment();
    }

    /**
     * Every pinch step first hides the header once, on the first scale event while the fragment's
     * view-created flag is set, and refreshes the menu. The zoom then changes unless the
     * controller is locked.
     */
    @Override
    public final void onPinchScale(TwoFingerScaleDetector detector) {
        ViewerView viewerView = viewer;
        if (viewerView != null) {
            ViewerFragment viewerFragment = viewerView.mFragment;
            if (viewerFragment.isViewCreated) {
                viewerFragment.setHeaderVisible(false);
                viewerFragment.isViewCreated = false;
                viewerFragment.isFirstRun = false;
            }
            viewerView.updateMenuState();
        }
        if (zoomLocked) {
            return;
        }
        double spanRatio = detector.getSpanRatio();
        // Span ratios at or below 0.01 are ignored, so a collapsing span cannot shrink the scale
        // toward zero.
        if (spanRatio <= 0.009999999776482582) {
            return;
        }
        float focusX = detector.focusX;
        float focusY = detector.focusY;
        ViewerZoomController controller = zoomController;
        float relativeX = focusX / viewerView.getWidth();
        float relativeY = focusY / viewerView.getHeight();
        controller.getClass();
        if (spanRatio != Double.NEGATIVE_INFINITY && spanRatio != Double.POSITIVE_INFINITY && spanRatio != 0.0 && !Double.isNaN(spanRatio)) {
            // The effective scale per axis is min(scale, scale·aspect) horizontally and min(scale,
            // scale/aspect) vertically. For example, scale 2 with aspect 0.5 gives 1 for X and 2
            // for Y.
            float aspectRatio = controller.pageMetrics.rotation;
            double oldScaleX = Math.min(controller.scale, controller.scale * (double) aspectRatio);
            double oldScaleY = Math.min(controller.scale, controller.scale / (double) aspectRatio);
            // clampScale runs before the new per-axis scales are taken, so the pan correction uses
            // the scale actually applied.
            controller.scale *= spanRatio;
            controller.clampScale();
            double newScaleX = Math.min(controller.scale, controller.scale * (double) aspectRatio);
            double newScaleY = Math.min(controller.scale, controller.scale / (double) aspectRatio);
            // Keep the pinch focus point in place while the scale changes.
            controller.panX = (1.0 / oldScaleX - 1.0 / newScaleX) * (double) (relativeX - 0.5f) + controller.panX;
            controller.panY = (1.0 / oldScaleY - 1.0 / newScaleY) * (double) (relativeY - 0.5f) + controller.panY;
            // The pan limits depend on the scale, so they are recomputed after every change.
            controller.updateBounds();
        }
    }

    @Override
    public final void onPinchBegin(TwoFingerScaleDetector detector) {
        startSpan = detector.getCurrentSpan();
        scaling = true;
    }

    /**
     * A pinch whose span changed by 10 px or less counts as no real zoom, and the view animates
     * back to scale 1 at center (0.5, 0.5). The end time is recorded so long presses right after a
     * pinch are ignored.
     */
    @Override
    public final void onPinchEnd(TwoFingerScaleDetector detector) {
        if (Math.abs(detector.getCurrentSpan() - startSpan) <= 10.0) {
            viewer.mZoomController.startFling(1.0, 0.5, 0.5, this);
        }
        scaling = false;
        lastScaleEndTime = System.currentTimeMillis();
    }

    /**
     * Clears the animation flag and the controller's zooming and dragged flags, then starts a
     * zero-velocity scroll on the controller.
     */
    public final void resetZoom() {
        animating = false;
        ViewerZoomController viewerZoomController = zoomController;
        viewerZoomController.zooming = false;
        viewerZoomController.dragged = false;
        viewerZoomController.startScroll(0.0f, 0.0f);
        viewer.getClass();
    }

    /**
     * Double-tap zoom steps through 1, ViewerZoomController.defaultZoom and the maximum zoom. From
     * the top step it returns to scale 1 instead.
     */
    public final void animateZoom(MotionEvent motionEvent) {
        int i = 0;
        zoomController.cancelAnimations();
        if (zoomLocked) {
            return;
        }
        ViewerZoomController viewerZoomController = zoomController;
        double scale = viewerZoomController.scale;
        float maxZoom = viewerZoomController.getMaxZoom();
        float[] zoomSteps = {1.0f, ViewerZoomController.defaultZoom, maxZoom};
        // A scale between 1 and the default step is treated as the default, so the next target is
        // the maximum. With default 2 and max 4, a scale of 1.3 animates to 4.
        if (zoomSteps[0] < scale) {
            double defaultStep = zoomSteps[1];
            if (scale < defaultStep) {
                scale = defaultStep;
            }
        }
        // Animate to the next zoom step above the current scale.
        while (i < 3) {
            double targetScale = zoomSteps[i];
            if (!(scale < targetScale)) {
                i++;
                continue;
            }
            ViewerZoomController animController = zoomController;
            float x = motionEvent.getX();
            float y = motionEvent.getY();
            animController.cancelAnimations();
            ZoomAnimator zoomAnimator = animController.zoomAnimator;
            zoomAnimator.finishCallback = this;
            zoomAnimator.startTime = SystemClock.uptimeMillis();
            double distance = Math.abs(targetScale - animController.scale);
            // The duration is 100 ms per third of the zoom range. With max 4 the step size is 1,
            // so zooming from 1 to 2 takes 100 ms.
            double stepSize = (animController.getMaxZoom() - 1.0f) / 3;
            zoomAnimator.duration = (long) (distance / stepSize * 100.0);
            double startValue = zoomAnimator.startValue = animController.scale;
            zoomAnimator.targetX = x;
            zoomAnimator.targetY = y;
            zoomAnimator.valueDelta = targetScale - startValue;
            // The animator runs on the controller's handler and reports completion to this object
            // through finishCallback.
            animController.handler.post(zoomAnimator);
            break;
        }
        if (i == 3) {
            zoomController.startFling(1.0, 0.5, 0.5, this);
        }
        // Set even when the reset fling ran, so scrolling and flinging stay blocked until
        // resetZoom.
        animating = true;
    }

    // Zooms so that fitBounds fills the view, centering near the target area.
    public final void zoomToFit(RectF target, RectF fitBounds) {
        // Nothing happens without fitBounds or a target of positive width. mIsSaving and the page
        // size are stored before the zoomLocked check, so they change even when a locked
        // controller then refuses the zoom.
        Objects.toString(fitBounds);
        if (fitBounds == null) {
            return;
        }
        if (target != null && target.width() > 0.0f) {
            ViewerView viewerView = viewer;
            viewerView.mIsSaving = true;
            contentWidth = viewerView.mCurrentPage.getHeight();
            contentHeight = viewerView.mCurrentPage.getPageCount();
            zoomController.cancelAnimations();
            if (zoomLocked) {
                return;
            }
            ViewerZoomController viewerZoomController = zoomController;
            float aspectRatio = viewerZoomController.pageMetrics.rotation;
            double scale = viewerZoomController.scale;
            double widthScale = Math.min(scale, scale * (double) aspectRatio);
            double currentScale = zoomController.scale;
            double heightScale = Math.min(currentScale, currentScale / (double) aspectRatio);
            // Horizontal fit leaves a 20 px margin. Vertical fit subtracts the document header
            // height, 20 px more in two-page mode, and another 20 px margin.
            float fitScaleX = (viewerView.getWidth() - 20) / fitBounds.width();
            Context context = activity;
            float dimension = context.getResources().getDimension(com.ralrorel.app.R.dimen.header_document_height);
            if (!viewerView.mIsSinglePage) {
                dimension += 20.0f;
            }
            float fitScaleY = (viewerView.getHeight() - dimension - 20.0f) / fitBounds.height();
            double zoomX;
            double zoomY;
            // Single-page mode scales the fit by the horizontal effective scale, and two-page mode
            // by the vertical one.
            if (viewerView.mIsSinglePage) {
                zoomX = (double) fitScaleX * widthScale;
                zoomY = widthScale * (double) fitScaleY;
            } else {
                zoomX = (double) fitScaleX * heightScale;
                zoomY = heightScale * (double) fitScaleY;
            }
            // Fits at or below 0.01 are dropped, which also covers a zero-size fitBounds producing
            // infinity or NaN, because those comparisons fail.
            if (!(zoomX <= 0.009999999776482582) && !(zoomY <= 0.009999999776482582)) {
                float pageAspect = (float) contentWidth / contentHeight;
                float fittedHeightRatio = (viewerView.getHeight() - dimension - 20.0f) / (viewerView.getWidth() / pageAspect);
                float centerYRatio;
                float centerXRatio;
                // If the fit zoom exceeds the ratio of available height to the page height at full
                // width, the target is centered with offsets. Otherwise the zoom is centered on
                // the page.
                if (fittedHeightRatio < zoomX) {
                    float viewAspect = (viewerView.getWidth() - 20.0f) / (viewerView.getHeight() - dimension - 20.0f);
                    float offsetY;
                    float offsetX;
                    // Shift the target back inside the page when the visible area would run past an edge.
                    if (target.width() / target.height() >= viewAspect) {
                        float extra = (target.width() / ((float) viewerView.getWidth() / viewerView.getHeight()) - target.height()) / 2.0f;
                        float top = target.top;
                        if (top - extra < 0.0f) {
                            offsetY = extra - top + 15.0f;
                        } else {
                            float bottom = target.bottom + extra;
                            float limit = contentHeight;
                            if (bottom > limit) {
                                offsetY = limit - bottom - 15.0f;
                            } else {
                                offsetY = 0.0f;
                            }
                        }
                        offsetX = 0.0f;
                    } else {
                        // For a taller target the same correction is made horizontally against the
                        // left edge and contentWidth.
                        float extra = (target.height() * viewAspect - target.width()) / 2.0f;
                        float left = target.left;
                        if (left - extra < 0.0f) {
                            offsetX = extra - left + 15.0f;
                        } else {
                            float right = target.right + extra;
                            float limit = contentWidth;
                            if (right > limit) {
                                offsetX = limit - right - 15.0f;
                            } else {
                                offsetX = 0.0f;
                            }
                        }
                        offsetY = 0.0f;
                    }
                    centerXRatio = (target.centerX() + offsetX) / contentWidth;
                    // A target pushed right off the left edge keeps its horizontal center at no
                    // less than 0.11 of the page.
                    if (offsetX > 0.0f && centerXRatio < 0.11f) {
                        centerXRatio = 0.11f;
                    }
                    // On phones the vertical center is lowered by headerOffset, half the header
                    // height converted into page units at the fit zoom, so the header does not
                    // cover the target. This happens only when room for the header remains below
                    // the target.
                    boolean tablet = ScreenConfig.isTablet;
                    if (!tablet && fitScaleY < fitScaleX) {
                        float headerOffset = dimension / 2.0f / (fitBounds.height() / target.height() * fitScaleY);
                        if (!(contentHeight - target.bottom - dimension >= 0.0f)) {
                            centerYRatio = (target.centerY() + offsetY) / contentHeight;
                            // Centers between 0.78 and 0.83 snap to 0.79.
                            if (0.78f < centerYRatio && centerYRatio < 0.83f) {
                                centerYRatio = 0.79f;
                            }
                        } else {
                            centerYRatio = (target.centerY() + offsetY + headerOffset) / contentHeight;
                        }
                    } else if (!tablet && !viewerView.mIsSinglePage) {
                        float headerOffset = dimension / 2.0f / (fitBounds.height() / target.height() * fitScaleX);
                        if (contentHeight - target.bottom - dimension >= 0.0f) {
                            centerYRatio = (target.centerY() + offsetY + headerOffset) / contentHeight;
                        } else {
                            centerYRatio = (target.centerY() + offsetY) / contentHeight;
                        }
                    } else if (tablet || !(target.width() < target.height())) {
                        centerYRatio = (target.centerY() + offsetY) / contentHeight;
                        // Wide targets (width/height rounding to 3 or more) centered above 0.55
                        // snap to the middle, and centers from 0.68 to 0.73 snap to 0.7.
                        if (centerYRatio < 0.55f && Math.round(target.width() / target.height()) >= 3) {
                            centerYRatio = 0.5f;
                        }
                        if (centerYRatio <= 0.73f && centerYRatio >= 0.68f) {
                            centerYRatio = 0.7f;
                        }
                    } else {
                        float headerOffset = dimension / 2.0f / (fitBounds.height() / target.height() * fitScaleX);
                        if (contentHeight - target.bottom - dimension >= 0.0f) {
                            centerYRatio = (target.centerY() + offsetY + headerOffset) / contentHeight;
                        } else {
                            centerYRatio = (target.centerY() + offsetY) / contentHeight;
                        }
                    }
                } else {
                    centerYRatio = 0.5f;
                    centerXRatio = 0.5f;
                }
                // In two-page mode, if the page width at full screen height times the zoom still
                // fits the screen width, the horizontal center is forced to 0.5.
                if (!viewerView.mIsSinglePage) {
                    double zoom = fitScaleY > fitScaleX ? zoomX : zoomY;
                    double fittedWidth = (context.getResources().getDisplayMetrics().heightPixels - 20) * pageAspect - 20.0f;
                    if (fittedWidth * zoom <= (float) context.getResources().getDisplayMetrics().widthPixels) {
                        centerXRatio = 0.5f;
                    }
                }
                // The tighter axis sets the zoom. With fitScaleX 1.5 and fitScaleY 2 the width
                // limits the fit, so zoomX is used.
                if (fitScaleY > fitScaleX) {
                    zoomController.startFling(zoomX, centerXRatio, centerYRatio, this);
                } else {
                    zoomController.startFling(zoomY, centerXRatio, centerYRatio, this);
                }
                animating = true;
            }
        }
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Each touch event requests a redraw, whatever gesture it belongs to.
        viewer.postRedraw(System.currentTimeMillis());
        // This runs before the gesture detector sees the up event, so a fling detected on that
        // same event replaces this zero scroll.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP && !zoomLocked) {
            ViewerZoomController viewerZoomController = zoomController;
            viewerZoomController.zooming = false;
            viewerZoomController.startScroll(0.0f, 0.0f);
        }
        // Events whose first pointer id is not 0 are consumed without reaching either detector.
        if (motionEvent.getPointerId(0) != 0) {
            return true;
        }
        // Single-pointer events go only to the gesture detector and multi-pointer events only to
        // the scale detector, so taps and scrolls are never seen mid-pinch.
        if (motionEvent.getPointerCount() < 2) {
            gestureDetector.onTouchEvent(motionEvent);
            return true;
        }
        scaleDetector.onTouchEvent(motionEvent);
        return true;
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent motionEvent) {
        return true;
    }

    /**
     * A touch while idle cancels running controller animations. False is returned only while
     * animating and unlocked, and onTouch ignores the value.
     */
    @Override
    public final boolean onDown(MotionEvent motionEvent) {
        if (!animating) {
            zoomController.cancelAnimations();
            return true;
        } else if (zoomLocked) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final void onShowPress(MotionEvent motionEvent) {
    }

    /**
     * Flings are ignored while animating, refused when locked, and left unhandled during a pinch.
     */
    @Override
    public final boolean onFling(MotionEvent firstEvent, MotionEvent moveEvent, float velocityX, float velocityY) {
        if (animating) {
            return true;
        }
        zoomController.cancelAnimations();
        if (zoomLocked) {
            return true;
        }
        if (scaleDetector.pinching) {
            return false;
        }
        ViewerZoomController viewerZoomController = zoomController;
        View view = viewer;
        // Pixel velocities become view sizes per second with the sign flipped. A leftward fling at
        // 2000 px/s on a 1000 px view gives scrollX = 2.
        float scrollX = -velocityX / view.getWidth();
        float scrollY = -velocityY / view.getHeight();
        // zooming marks a fling in progress; the next finger-up in onTouch clears it.
        viewerZoomController.zooming = true;
        viewerZoomController.startScroll(scrollX, scrollY);
        return true;
    }

    /**
     * Drags pan the controller directly, with no animation.
     */
    @Override
    public final boolean onScroll(MotionEvent firstEvent, MotionEvent moveEvent, float distanceX, float distanceY) {
        if (animating) {
            return true;
        }
        zoomController.cancelAnimations();
        if (zoomLocked) {
            return true;
        }
        if (scaleDetector.pinching) {
            return false;
        }
        ViewerZoomController viewerZoomController = zoomController;
        View view = viewer;
        // Distances are normalized by view size, then divided by the per-axis effective scale, so
        // a drag moves the page by the same on-screen distance at any zoom.
        float width = distanceX / view.getWidth();
        float height = distanceY / view.getHeight();
        double scale = viewerZoomController.scale;
        // Vertical panning is disabled at exactly scale 1.
        float verticalDelta = scale == 1.0 ? 0.0f : height;
        float aspectRatio = viewerZoomController.pageMetrics.rotation;
        float panDeltaX = (float) ((double) width / Math.min(scale, scale * (double) aspectRatio));
        double currentScale = viewerZoomController.scale;
        float panDeltaY = (float) ((double) verticalDelta / Math.min(currentScale, currentScale / (double) aspectRatio));
        double panX = viewerZoomController.panX;
        // Scrolling past the bounds moves with resistance.
        float stepX = panX > viewerZoomController.rightBound && panDeltaX > 0.0f || panX < viewerZoomController.leftBound && panDeltaX < 0.0f ? panDeltaX * 0.4f : panDeltaX;
        double panY = viewerZoomController.panY;
        float stepY = panY > viewerZoomController.bottomBound && panDeltaY > 0.0f || panY < viewerZoomController.topBound && panDeltaY < 0.0f ? panDeltaY * 0.4f : panDeltaY;
        viewerZoomController.panX = panX + (double) stepX;
        viewerZoomController.panY = panY + (double) stepY;
        viewerZoomController.dragged = true;
        return true;
    }

    /**
     * A long press with one pointer, no active or recent pinch (500 ms), and nothing locked,
     * animating or suppressed looks up the article under the finger. Only a type-3 hit reports an
     * article long tap.
     */
    @Override
    public final void onLongPress(MotionEvent motionEvent) {
        long sinceScaleEnd = System.currentTimeMillis() - lastScaleEndTime;
        if (motionEvent.getPointerCount() < 2 && !scaling && sinceScaleEnd > 500L) {
            if (!zoomLocked && !animating && !scaleDetector.pinching && !suppressTap) {
                float x = motionEvent.getX();
                float y = motionEvent.getY();
                ViewerView viewerView = viewer;
                PageView pageView = viewerView.mCurrentPage;
                HitResult hitResult = null;
                search: {
                    if (pageView != null && viewerView.mProductData != null) {
                        RectF rectF = viewerView.mRectF;
                        HitResult linkAt = pageView.getLinkAt(viewerView.mRect, rectF, x, y);
                        int currentPageNumber = viewerView.getCurrentPageNumber();
                        // A fallback hit steps to the neighbouring page, wrapping at the ends, in
                        // the direction set by pageDirectionRight. With 10 pages read right to
                        // left, page 1 steps to 10.
                        if (linkAt.fallback) {
                            ArticleListResult pageList = viewerView.mCurrentPageList;
                            if (pageList.pageDirectionRight) {
                                if (currentPageNumber == 1) {
                                    currentPageNumber = pageList.pages.size();
                                } else {
                                    currentPageNumber--;
                                }
                            } else if (currentPageNumber == pageList.pages.size()) {
                                currentPageNumber = 1;
                            } else {
                                currentPageNumber++;
                            }
                        }
                        // Finds the article entry whose numeric pageNumber matches.
                        // Integer.parseInt throws on a non-numeric value.
                        ArrayList articles = viewerView.mProductData.pages;
                        for (int i = 0; i < articles.size(); i++) {
                            if (Integer.parseInt(((ArticleRef) articles.get(i)).pageNumber) == currentPageNumber) {
                                ArrayList highlights = ((ArticleRef) articles.get(i)).articles;
                                // With an article selected, a hit counts only if a "yes" highlight
                                // for that article is on this page and the link found has the
                                // selected id as its text. When no highlight matches, the loop
                                // moves on and can end on the first hit.
                                if (viewerView.mCurrentArticleId != null) {
                                    for (int j = 0; j < highlights.size(); j++) {
                                        if (((Highlight) highlights.get(j)).topicId.equalsIgnoreCase(viewerView.mCurrentArticleId)
                                                && ((Highlight) highlights.get(j)).status.equalsIgnoreCase("yes")) {
                                            HitResult foundLink = viewerView.mCurrentPage.findLinkAt(viewerView.mRect, rectF, x, y);
                                            if (!foundLink.text.equals(viewerView.mCurrentArticleId)) {
                                                break search;
                                            }
                                            hitResult = foundLink;
                                            break search;
                                        }
                                    }
                                    continue;
                                }
                                // With no selection, the first matching page uses findLinkAt
                                // directly.
                                hitResult = viewerView.mCurrentPage.findLinkAt(viewerView.mRect, rectF, x, y);
                                break search;
                            }
                        }
                        hitResult = linkAt;
                    }
                }
                if (hitResult == null) {
                    return;
                }
                if (hitResult.type == 3) {
                    ViewerFragment viewerFragment = viewerView.mFragment;
                    String magazineId = viewerFragment.magazineId;
                    String text = hitResult.text;
                    ((LongTapCallbacks) viewerFragment.layoutListener).noticeLongTapArticleCb("", magazineId, text);
                }
                return;
            }
            // Reached when the press was locked, animating, mid-pinch or suppressed. Any pending
            // suppression is used up here.
            if (suppressTap) {
                suppressTap = false;
            }
        }
    }

    /**
     * Behaviour depends on the static ViewerFragment flags. When isFirstLaunch is false, only
     * isPaused enables stepped zoom and false is returned.
     */
    @Override
    public final boolean onDoubleTap(MotionEvent motionEvent) {
        config.getClass();
        if (ViewerFragment.isFirstLaunch) {
            // When the screen config is dirty, the zoom steps without a hit test.
            if (ScreenConfig.instance.isDirty) {
                animateZoom(motionEvent);
            } else {
                float x = motionEvent.getX();
                float y = motionEvent.getY();
                ViewerView viewerView = viewer;
                HitResult hitTestPage = viewerView.hitTestPage(x, y);
                if (hitTestPage == null) {
                    return true;
                }
                int type = hitTestPage.type;
                // Hit types: 0 and 4 step the zoom, 1 steps it unless saving with no pending
                // title, 2 zooms to the article, and 3 suppresses the next long press.
                if (type != 0) {
                    if (type != 1) {
                        if (type != 2) {
                            if (type != 3) {
                                if (type == 4) {
                                    animateZoom(motionEvent);
                                }
                            } else {
                                suppressTap = true;
                            }
                        } else {
                            RectF rectA = hitTestPage.bounds;
                            RectF rectB = hitTestPage.targetBounds;
                            // A second double tap on the article already zoomed to (same String
                            // reference as mArticleTitle) steps the zoom instead of fitting again.
                            if (viewerView.mIsSaving && hitTestPage.text != null && !hitTestPage.text.equals("") && viewerView.mArticleTitle == hitTestPage.text) {
                                animateZoom(motionEvent);
                                return true;
                            }
                            String lastPageId = viewerView.mCurrentArticleId;
                            String hitText = hitTestPage.text;
                            if (lastPageId != hitText) {
                                viewerView.mCurrentArticleId = hitText;
                            }
                            motionEvent.getX();
                            motionEvent.getY();
                            // Zooms so targetBounds fills the view around bounds. The title is
                            // then stored and a ViewerTask with code 3 runs 200 ms later.
                            zoomToFit(rectA, rectB);
                            Handler handler = new Handler();
                            String articleTitle = hitTestPage.text;
                            int pageNumber = viewerView.getPageInfo(hitTestPage.pageIndex).pageNumber;
                            viewerView.mArticleTitle = articleTitle;
                            handler.postDelayed(new ViewerTask(viewerView, 3), 200L);
                        }
                    } else {
                        String lastPageId = viewerView.mCurrentArticleId;
                        if (lastPageId != null && !lastPageId.equals("")) {
                            ViewerFragment viewerFragment = viewerView.mFragment;
                            if (!viewerFragment.isViewCreated) {
                                boolean saving = viewerFragment.viewerView.mIsSaving;
                            }
                        }
                        if (viewerView.mIsSaving) {
                            String pendingTitle = viewerView.mArticleTitle;
                            if (pendingTitle != null && !pendingTitle.equals("")) {
                                animateZoom(motionEvent);
                            }
                        } else {
                            animateZoom(motionEvent);
                        }
                    }
                } else {
                    animateZoom(motionEvent);
                }
            }
            // SimpleOnGestureListener's default returns false.
            return super.onDoubleTap(motionEvent);
        }
        if (ViewerFragment.isPaused) {
            animateZoom(motionEvent);
        }
        return false;
    }

    /**
     * Single taps are handled only when a page is shown and hasLinkAt reports no link at the
     * point.
     */
    @Override
    public final boolean onSingleTapConfirmed(MotionEvent motionEvent) {
        float x = motionEvent.getX();
        float y = motionEvent.getY();
        ViewerView viewerView = viewer;
        PageView pageView = viewerView.mCurrentPage;
        if (pageView != null) {
            RectF rectF = viewerView.mRectF;
            if (!pageView.hasLinkAt(viewerView.mRect, rectF, x, y)) {
                if (viewerView.mCurrentPage.isReady()) {
                    HitResult findLinkAt = viewerView.mCurrentPage.findLinkAt(viewerView.mRect, rectF, x, y);
                    // The menu toggles when no article is selected or the tap hits the selected
                    // article. A tap elsewhere while an article is selected falls to the last
                    // branch.
                    if (!findLinkAt.text.equals(viewerView.mCurrentArticleId) && (viewerView.mCurrentArticleId == null || !findLinkAt.text.equals("") && findLinkAt.text.equals(viewerView.mCurrentArticleId))) {
                        if (viewerView.mFragment.isViewCreated) {
                            viewerView.updateMenuState();
                        } else {
                            viewerView.showControls();
                        }
                    } else if (findLinkAt.text.equals(viewerView.mCurrentArticleId)) {
                        if (viewerView.mFragment.isViewCreated) {
                            viewerView.updateMenuState();
                        } else {
                            viewerView.showControls();
                        }
                    } else {
                        // Clears the selection: dirty flags reset, zoom animates back to 1 at
                        // center, and the highlight callback is notified. The id passed is null
                        // because mCurrentArticleId is cleared before it is read.
                        viewerView.mIsSaving = false;
                        viewerView.mCurrentPage.clearDirtyFlags();
                        viewerView.mZoomController.startFling(1.0, 0.5, 0.5, viewerView.mHighlightHelper);
                        viewerView.mCurrentArticleId = null;
                        ViewerFragment viewerFragment = viewerView.mFragment;
                        String language = ScreenConfig.currentLanguage;
                        String magazineId = viewerFragment.magazineId;
                        int pageNumber = viewerFragment.pageNumber;
                        String currentPageTitle = viewerView.getCurrentPageTitle();
                        String lastPageId = viewerView.mCurrentArticleId;
                        BaseActivity baseActivity = viewerFragment.highlightListener;
                        if (baseActivity != null) {
                            ((HighlightCallbacks) baseActivity).noticeHighlightCb(language, magazineId, pageNumber, currentPageTitle, lastPageId, false);
                        }
                    }
                } else {
                    // On a page that is not ready, controls toggle without a link lookup, and the
                    // sliding panel is then repositioned.
                    if (viewerView.mFragment.isViewCreated) {
                        viewerView.updateMenuState();
                    } else {
                        viewerView.showControls();
                    }
                    ViewerFragment viewerFragment = viewerView.mFragment;
                    // Reposition the sliding panel above the visible footer and menu bars.
                    if (viewerFragment.showControls) {
                        if (viewerFragment.isViewCreated) {
                            View panel = viewerFragment.slidingPanel;
                            int screenHeight = ScreenConfig.getScreenHeight();
                            float panelY = LayoutUtils.adjustHeight(viewerFragment.activity, screenHeight) - viewerFragment.footerLayout.getMeasuredHeight() - viewerFragment.menuButton.getMeasuredHeight() - viewerFragment.topInset;
                            panel.setX(0.0f);
                            panel.setY(panelY);
                        } else {
                            View panel = viewerFragment.slidingPanel;
                            int screenHeight = ScreenConfig.getScreenHeight();
                            float panelY = LayoutUtils.adjustHeight(viewerFragment.activity, screenHeight) - viewerFragment.menuButton.getMeasuredHeight() - viewerFragment.bottomInset;
                            panel.setX(0.0f);
                            panel.setY(panelY);
                        }
                    } else if (viewerFragment.isLandscape) {
                        View panel = viewerFragment.slidingPanel;
                        int screenHeight = ScreenConfig.getScreenHeight();
                        float panelY = LayoutUtils.adjustHeight(viewerFragment.activity, screenHeight) - viewerFragment.customFooterHeight - viewerFragment.menuButton.getMeasuredHeight() - viewerFragment.topInset;
                        panel.setX(0.0f);
                        panel.setY(panelY);
                    }
                }
            }
        }
        return true;
    }
}
