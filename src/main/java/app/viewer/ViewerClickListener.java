/*
 * Handles taps on the viewer's controls, with the type choosing the control. Types 0 and 5 toggle
 * the thumbnail panel; 1, 3 and the default toggle the top, side and bottom bars. Type 2 bookmarks
 * the current page, 4 opens help, 6 closes the thumbnails, 7 dismisses everything and 8 finishes
 * the activity. Several branches first check the fragment's isResumed flag, which the animator
 * listeners hold true during a slide, so those taps are dropped mid-animation. Changes are
 * reported to functionListener through noticeFunctionCb with a code per area: 2 for the top bar, 4
 * for the thumbnails, 8 for the bottom bar.
 */
package app.viewer;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.view.View;

import com.ralrorel.app.activity.BaseActivity;

import layout.LayoutUtils;
import jp.belralin.dxviewer.views.DoublePageView;
import jp.belralin.dxviewer.views.HelpLibraryActivity;
import jp.belralin.dxviewer.views.PageView;
import jp.belralin.dxviewer.views.SinglePageView;
import jp.belralin.dxviewer.views.ViewerView;
import app.config.ScreenConfig;
import app.callback.ErrorListener;

public final class ViewerClickListener implements View.OnClickListener {

    // Selects which control this listener handles
    public final int type;

    /**
     * Every piece of state that onClick reads or changes lives on this fragment, and the animator
     * listeners reach it again through this field.
     */
    public final ViewerFragment fragment;

    public ViewerClickListener(ViewerFragment fragment, int type) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        ViewerFragment fragment = this.fragment;
        switch (this.type) {
            case 0:
                // The panel is open and idle, so it slides down until only the menu button stays
                // above the bottom edge. The target y is the adjusted screen height, minus the
                // footer or custom footer where one applies, minus the menu button height and an
                // inset.
                if (fragment.isThumbnailShown && !fragment.isResumed) {
                    if (fragment.showControls) {
                        if (fragment.isViewCreated) {
                            // Example: a screen height of 1920 and a footer of 120 give
                            // adjustHeight(activity, 1800). If that returns 1800, the menu button
                            // is 100 high and topInset is 24, the panel ends at y = 1800 − 100 −
                            // 24 = 1676.
                            ObjectAnimator animator = ObjectAnimator.ofFloat(fragment.slidingPanel, "y", new float[]{fragment.slidingPanel.getY(), ((float) (LayoutUtils.adjustHeight(fragment.activity, ScreenConfig.getScreenHeight() - fragment.footerLayout.getMeasuredHeight()) - fragment.menuButton.getMeasuredHeight())) - fragment.topInset});
                            // The listener holds isResumed true for the 400 ms slide, so more taps
                            // on this control are ignored until it ends.
                            animator.addListener(new ThumbnailAnimatorListener(0, this));
                            animator.setDuration(400);
                            animator.start();
                        } else {
                            // When isViewCreated is false, no footer height is subtracted, and
                            // bottomInset takes the place of topInset.
                            ObjectAnimator animator = ObjectAnimator.ofFloat(fragment.slidingPanel, "y", new float[]{fragment.slidingPanel.getY(), ((float) (LayoutUtils.adjustHeight(fragment.activity, ScreenConfig.getScreenHeight()) - fragment.menuButton.getMeasuredHeight())) - fragment.bottomInset});
                            animator.addListener(new ThumbnailAnimatorListener(0, this));
                            animator.setDuration(400);
                            animator.start();
                        }
                    } else {
                        // With showControls off, the fixed customFooterHeight takes the place of
                        // the measured footer.
                        ObjectAnimator animator = ObjectAnimator.ofFloat(fragment.slidingPanel, "y", new float[]{fragment.slidingPanel.getY(), ((float) (LayoutUtils.adjustHeight(fragment.activity, ScreenConfig.getScreenHeight() - fragment.customFooterHeight) - fragment.menuButton.getMeasuredHeight())) - fragment.topInset});
                        animator.addListener(new ThumbnailAnimatorListener(0, this));
                        animator.setDuration(400);
                        animator.start();
                    }
                    // The overlay and the listener notice change at once, while the thumbnail view
                    // itself is hidden by ThumbnailAnimatorListener type 0 when the slide ends.
                    fragment.overlayLayout.setVisibility(View.GONE);
                    // functionListener must also implement ErrorListener or the cast throws
                    // ClassCastException; a null listener simply gets no notice.
                    BaseActivity listener = fragment.functionListener;
                    if (listener != null) {
                        ((ErrorListener) listener).noticeFunctionCb("", fragment.magazineId, 4, false);
                        return;
                    }
                    return;
                } else if (!fragment.isResumed) {
                    fragment.overlayLayout.setVisibility(View.VISIBLE);
                    fragment.showThumbnailView(true);
                    // Measuring first gives getMeasuredHeight a current value for the target
                    // below, which puts the panel's bottom edge on the screen bottom or on top of
                    // the footer.
                    fragment.slidingPanel.measure(-1, -2);
                    if (fragment.showControls) {
                        if (fragment.isViewCreated) {
                            // Example: if adjustHeight returns 1920, the panel measures 600 and
                            // the footer 120, the panel rises to y = 1920 − 600 − 120 = 1200.
                            ObjectAnimator animator = ObjectAnimator.ofFloat(fragment.slidingPanel, "y", new float[]{fragment.slidingPanel.getY(), (float) ((LayoutUtils.adjustHeight(fragment.activity, ScreenConfig.getScreenHeight()) - fragment.slidingPanel.getMeasuredHeight()) - fragment.footerLayout.getMeasuredHeight())});
                            // Type 1 only clears isResumed when the rise ends, because the
                            // thumbnails were already shown above.
                            animator.addListener(new ThumbnailAnimatorListener(1, this));
                            animator.setDuration(400);
                            animator.start();
                        } else {
                            ObjectAnimator animator = ObjectAnimator.ofFloat(fragment.slidingPanel, "y", new float[]{fragment.slidingPanel.getY(), (float) (LayoutUtils.adjustHeight(fragment.activity, ScreenConfig.getScreenHeight()) - fragment.slidingPanel.getMeasuredHeight())});
                            animator.addListener(new ThumbnailAnimatorListener(1, this));
                            animator.setDuration(400);
                            animator.start();
                        }
                    } else {
                        ObjectAnimator animator = ObjectAnimator.ofFloat(fragment.slidingPanel, "y", new float[]{fragment.slidingPanel.getY(), (float) ((LayoutUtils.adjustHeight(fragment.activity, ScreenConfig.getScreenHeight()) - fragment.slidingPanel.getMeasuredHeight()) - fragment.customFooterHeight)});
                        animator.addListener(new ThumbnailAnimatorListener(1, this));
                        animator.setDuration(400);
                        animator.start();
                    }
                    // Thumbnails start loading, and all three control bars are hidden so none of
                    // them overlaps the open panel.
                    fragment.loadThumbnailsAsync();
                    fragment.bottomControls.setVisibility(View.GONE);
                    fragment.topControls.setVisibility(View.GONE);
                    fragment.sideControls.setVisibility(View.GONE);
                    BaseActivity listener = fragment.functionListener;
                    if (listener != null) {
                        ((ErrorListener) listener).noticeFunctionCb("", fragment.magazineId, 4, true);
                        return;
                    }
                    return;
                } else {
                    // A slide is still running, so the tap is dropped instead of starting a second
                    // animator on the same property.
                    return;
                }
            case 1:
                // The boolean from hidePanel picks the path. On true, the top bar is shown unless
                // an animation runs, and 2/true is reported. On false, only 2/false is reported.
                if (fragment.hidePanel(fragment.topControls)) {
                    if (!fragment.isResumed) {
                        fragment.showPanel(fragment.topControls);
                        BaseActivity listener = fragment.functionListener;
                        if (listener != null) {
                            ((ErrorListener) listener).noticeFunctionCb("", fragment.magazineId, 2, true);
                            return;
                        }
                        return;
                    }
                    return;
                }
                BaseActivity topListener = fragment.functionListener;
                if (topListener != null) {
                    ((ErrorListener) topListener).noticeFunctionCb("", fragment.magazineId, 2, false);
                    return;
                }
                return;
            case 2:
                // Bookmarks use 1-based page numbers, so a page at index 4 is saved as page 5.
                // With no current page, nothing is saved.
                ViewerView proViewerView = fragment.viewerView;
                PageView currentPage = proViewerView.mCurrentPage;
                if (currentPage != null) {
                    if (proViewerView.mIsSinglePage) {
                        fragment.addBookmark(currentPage.getIndex() + 1, fragment.magazineId);
                        return;
                    }
                    // In spread mode the spread that holds the current page is looked up.
                    // Right-direction books prefer the right-hand page and fall back to the left
                    // one, other books use only the left page, and a spread with no usable page
                    // saves nothing.
                    DoublePageView spread = proViewerView.getSpread(currentPage.getIndex());
                    if (fragment.viewerView.mCurrentPageList.pageDirectionRight) {
                        SinglePageView rightPage = spread.rightPage;
                        if (rightPage != null) {
                            fragment.addBookmark(rightPage.pageIndex + 1, fragment.magazineId);
                            return;
                        }
                        SinglePageView leftPage = spread.leftPage;
                        if (leftPage != null) {
                            fragment.addBookmark(leftPage.pageIndex + 1, fragment.magazineId);
                            return;
                        }
                        return;
                    }
                    SinglePageView leftPage = spread.leftPage;
                    if (leftPage != null) {
                        fragment.addBookmark(leftPage.pageIndex + 1, fragment.magazineId);
                        return;
                    }
                    return;
                }
                return;
            case 3:
                // Toggles the side bar the same way type 1 toggles the top bar, but with no notice
                // to functionListener.
                if (fragment.hidePanel(fragment.sideControls) && !fragment.isResumed) {
                    fragment.showPanel(fragment.sideControls);
                    return;
                }
                return;
            case 4:
                // Only a tap made while isZoomed is false checks the viewer: it sets isZoomed and,
                // if a page transition is running, stops without opening help. Once isZoomed is
                // true, every tap opens help directly.
                if (!fragment.isZoomed) {
                    fragment.isZoomed = true;
                    ViewerView viewerView = fragment.viewerView;
                    if (viewerView != null && viewerView.isTransitioning) {
                        return;
                    }
                }
                Intent intent = new Intent();
                intent.setClass(fragment.activity.getApplicationContext(), HelpLibraryActivity.class);
                // If ScreenConfig.instance is null, getClass throws NullPointerException here,
                // before the activity starts.
                ScreenConfig.instance.getClass();
                fragment.startActivity(intent);
                return;
            case 5:
                // The same thumbnail toggle as type 0, except that ButtonAnimatorListener follows
                // the animators. Its type 0 also hides the thumbnail view at the end and its type
                // 1 only clears isResumed, so the outcome matches type 0.
                if (fragment.isThumbnailShown && !fragment.isResumed) {
                    if (fragment.showControls) {
                        if (fragment.isViewCreated) {
                            ObjectAnimator animator = ObjectAnimator.ofFloat(fragment.slidingPanel, "y", new float[]{fragment.slidingPanel.getY(), ((float) (LayoutUtils.adjustHeight(fragment.activity, ScreenConfig.getScreenHeight() - fragment.footerLayout.getMeasuredHeight()) - fragment.menuButton.getMeasuredHeight())) - fragment.topInset});
                            animator.addListener(new ButtonAnimatorListener(this, 0));
                            animator.setDuration(400);
                            animator.start();
                        } else {
                            ObjectAnimator animator = ObjectAnimator.ofFloat(fragment.slidingPanel, "y", new float[]{fragment.slidingPanel.getY(), ((float) (LayoutUtils.adjustHeight(fragment.activity, ScreenConfig.getScreenHeight()) - fragment.menuButton.getMeasuredHeight())) - fragment.bottomInset});
                            animator.addListener(new ButtonAnimatorListener(this, 0));
                            animator.setDuration(400);
                            animator.start();
                        }
                    } else {
                        ObjectAnimator animator = ObjectAnimator.ofFloat(fragment.slidingPanel, "y", new float[]{fragment.slidingPanel.getY(), ((float) (LayoutUtils.adjustHeight(fragment.activity, ScreenConfig.getScreenHeight() - fragment.customFooterHeight) - fragment.menuButton.getMeasuredHeight())) - fragment.topInset});
                        animator.addListener(new ButtonAnimatorListener(this, 0));
                        animator.setDuration(400);
                        animator.start();
                    }
                    fragment.overlayLayout.setVisibility(View.GONE);
                    BaseActivity listener = fragment.functionListener;
                    if (listener != null) {
                        ((ErrorListener) listener).noticeFunctionCb("", fragment.magazineId, 4, false);
                        return;
                    }
                    return;
                } else if (!fragment.isResumed) {
                    fragment.overlayLayout.setVisibility(View.VISIBLE);
                    fragment.showThumbnailView(true);
                    fragment.slidingPanel.measure(-1, -2);
                    if (fragment.showControls) {
                        if (fragment.isViewCreated) {
                            ObjectAnimator animator = ObjectAnimator.ofFloat(fragment.slidingPanel, "y", new float[]{fragment.slidingPanel.getY(), (float) ((LayoutUtils.adjustHeight(fragment.activity, ScreenConfig.getScreenHeight()) - fragment.slidingPanel.getMeasuredHeight()) - fragment.footerLayout.getMeasuredHeight())});
                            animator.addListener(new ButtonAnimatorListener(this, 1));
                            animator.setDuration(400);
                            animator.start();
                        } else {
                            ObjectAnimator animator = ObjectAnimator.ofFloat(fragment.slidingPanel, "y", new float[]{fragment.slidingPanel.getY(), (float) (LayoutUtils.adjustHeight(fragment.activity, ScreenConfig.getScreenHeight()) - fragment.slidingPanel.getMeasuredHeight())});
                            animator.addListener(new ButtonAnimatorListener(this, 1));
                            animator.setDuration(400);
                            animator.start();
                        }
                    } else {
                        ObjectAnimator animator = ObjectAnimator.ofFloat(fragment.slidingPanel, "y", new float[]{fragment.slidingPanel.getY(), (float) ((LayoutUtils.adjustHeight(fragment.activity, ScreenConfig.getScreenHeight()) - fragment.slidingPanel.getMeasuredHeight()) - fragment.customFooterHeight)});
                        animator.addListener(new ButtonAnimatorListener(this, 1));
                        animator.setDuration(400);
                        animator.start();
                    }
                    fragment.loadThumbnailsAsync();
                    fragment.bottomControls.setVisibility(View.GONE);
                    fragment.topControls.setVisibility(View.GONE);
                    fragment.sideControls.setVisibility(View.GONE);
                    BaseActivity listener = fragment.functionListener;
                    if (listener != null) {
                        ((ErrorListener) listener).noticeFunctionCb("", fragment.magazineId, 4, true);
                        return;
                    }
                    return;
                } else {
                    return;
                }
            case 6:
                // Starts no animation and does not check isResumed before hiding the thumbnails.
                fragment.showThumbnailView(false);
                return;
            case 7:
                if (!fragment.isResumed) {
                    // Each tap slides out only the first visible bar in the order bottom, top,
                    // side; the else-if chain leaves the others as they are.
                    if (fragment.showControls) {
                        if (fragment.bottomControls.getVisibility() == View.VISIBLE) {
                            fragment.bottomControls.startAnimation(fragment.slideOutAnimation);
                            fragment.bottomControls.setVisibility(View.GONE);
                            if (fragment.functionListener != null) {
                                ((ErrorListener) fragment.functionListener).noticeFunctionCb("", fragment.magazineId, 8, false);
                            }
                        } else if (fragment.topControls.getVisibility() == View.VISIBLE) {
                            fragment.topControls.startAnimation(fragment.slideOutAnimation);
                            fragment.topControls.setVisibility(View.GONE);
                            if (fragment.functionListener != null) {
                                ((ErrorListener) fragment.functionListener).noticeFunctionCb("", fragment.magazineId, 2, false);
                            }
                        } else if (fragment.sideControls.getVisibility() == View.VISIBLE) {
                            fragment.sideControls.startAnimation(fragment.slideOutAnimation);
                            fragment.sideControls.setVisibility(View.GONE);
                        }
                    }
                    // An open thumbnail panel is snapped to its collapsed position with a
                    // zero-length animator, using the same targets as type 0, and
                    // ThumbnailAnimatorListener type 2 then hides the thumbnail view.
                    if (fragment.isThumbnailShown) {
                        if (fragment.showControls) {
                            if (fragment.isViewCreated) {
                                ObjectAnimator animator = ObjectAnimator.ofFloat(fragment.slidingPanel, "y", new float[]{fragment.slidingPanel.getY(), ((float) (LayoutUtils.adjustHeight(fragment.activity, ScreenConfig.getScreenHeight() - fragment.footerLayout.getMeasuredHeight()) - fragment.menuButton.getMeasuredHeight())) - fragment.topInset});
                                animator.addListener(new ThumbnailAnimatorListener(2, this));
                                animator.setDuration(0);
                                animator.start();
                            } else {
                                ObjectAnimator animator = ObjectAnimator.ofFloat(fragment.slidingPanel, "y", new float[]{fragment.slidingPanel.getY(), ((float) (LayoutUtils.adjustHeight(fragment.activity, ScreenConfig.getScreenHeight()) - fragment.menuButton.getMeasuredHeight())) - fragment.bottomInset});
                                animator.addListener(new ThumbnailAnimatorListener(2, this));
                                animator.setDuration(0);
                                animator.start();
                            }
                        } else {
                            ObjectAnimator animator = ObjectAnimator.ofFloat(fragment.slidingPanel, "y", new float[]{fragment.slidingPanel.getY(), ((float) (LayoutUtils.adjustHeight(fragment.activity, ScreenConfig.getScreenHeight() - fragment.customFooterHeight) - fragment.menuButton.getMeasuredHeight())) - fragment.topInset});
                            animator.addListener(new ThumbnailAnimatorListener(2, this));
                            animator.setDuration(0);
                            animator.start();
                        }
                        if (fragment.functionListener != null) {
                            ((ErrorListener) fragment.functionListener).noticeFunctionCb("", fragment.magazineId, 4, false);
                        }
                    }
                    // The overlay is hidden whether or not the panel was open, but only when no
                    // animation was running.
                    fragment.overlayLayout.setVisibility(View.GONE);
                    return;
                }
                return;
            case 8:
                // Finishes the hosting activity outright, with no notice to functionListener.
                fragment.activity.finish();
                return;
            default:
                // Any type not listed above toggles the bottom bar the same way type 1 toggles the
                // top bar, reporting code 8.
                if (fragment.hidePanel(fragment.bottomControls)) {
                    if (!fragment.isResumed) {
                        fragment.showPanel(fragment.bottomControls);
                        BaseActivity listener = fragment.functionListener;
                        if (listener != null) {
                            ((ErrorListener) listener).noticeFunctionCb("", fragment.magazineId, 8, true);
                            return;
                        }
                        return;
                    }
                    return;
                }
                BaseActivity bottomListener = fragment.functionListener;
                if (bottomListener != null) {
                    ((ErrorListener) bottomListener).noticeFunctionCb("", fragment.magazineId, 8, false);
                    return;
                }
                return;
        }
    }
}
