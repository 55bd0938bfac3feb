/*
 * Single gesture listener whose behaviour depends on mode, which fixes what target must be: 0 is a
 * CustomImageView, 1 is a DragSortFlingHandler, and 2 (and, in onFling, any value other than 0 and
 * 1) is a VideoControllerView. A wrong pairing fails with ClassCastException at the first cast.
 * For image views it toggles the navigation views, steps zoom on double tap, pans and starts
 * FlingAnimator runs. For the drag list it turns fast horizontal flings into removals, and for the
 * video controller it routes taps and swipes.
 */
package imagezoom;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.ralrorel.app.view.DrapDropListView.DragSortListView;

import dragsort.DragSortFlingHandler;
import jp.belralin.dxviewer.imagezoom.CustomImageView;
import jp.belralin.dxviewer.views.VideoControllerView;

public final class GestureListener
		extends GestureDetector.SimpleOnGestureListener {

	public final Object target;
	public final int mode;

	public GestureListener(Object target, int mode) {
		this.mode = mode;
		this.target = target;
	}

	public boolean onSingleTapConfirmed(MotionEvent e) {
		// Any mode other than 0 and 2 does nothing here and just returns the superclass result.
		switch(this.mode) {
			case 0:
				CustomImageView onSingleTapConfirmedview = (CustomImageView) this.target;
				// Both prev and next follow prev's state, so they are shown or hidden together.
				if (onSingleTapConfirmedview.firstView.getVisibility() == View.VISIBLE) {
					onSingleTapConfirmedview.firstView.setVisibility(View.INVISIBLE);
					onSingleTapConfirmedview.secondView.setVisibility(View.INVISIBLE);
				} else {
					onSingleTapConfirmedview.firstView.setVisibility(View.VISIBLE);
					onSingleTapConfirmedview.secondView.setVisibility(View.VISIBLE);
				}
				break;
			case 2:
				VideoControllerView controllerView = (VideoControllerView) this.target;
				// While seeking, a tap only sends one of two handler messages chosen by bottom bar
				// visibility; otherwise the viewer gets the tap.
				if (controllerView.seekingNow) {
					if (controllerView.bottomBar.getVisibility() == View.VISIBLE)
						controllerView.handler.sendEmptyMessage(3);
					else {
						controllerView.handler.sendEmptyMessage(2);
					}
				} else {
					controllerView.viewerView.onSingleTap();
				}

				break;
		}
		return super.onSingleTapConfirmed(e);
	}

	public boolean onDoubleTap(MotionEvent e) {
		CustomImageView view;
		switch(this.mode) {

			case 0:
				view = (CustomImageView) this.target;
				if (view.scrollEnabled) {
					float scale = view.getScale(view.matrix2);
					float targetScale = view.getMaxScale();
					// Steps in by scaleThreshold while at least two steps fit below max, then
					// flips touchMode to -1 so the next double tap returns to scale 1. Example
					// with scale 1, threshold 1 and max 4: 2+1 <= 4 gives 2; at scale 3, 2+3 > 4,
					// so the target stays 4 and the mode flips.
					if (view.mode == 1) {
						if (2 * view.fw_zt + scale <= targetScale) {
							targetScale = scale + view.fw_zt;
						} else {
							view.mode = -1;
						}
					} else {
						view.mode = +1;
						targetScale = 1;
					}
					// Clamped to [min, max] and saved as baseScale, so the next pinch in
					// ScaleListener starts from this scale.
					float baseScale = Math.min(view.getMaxScale(), Math.max(targetScale, view.getMinScale()));
					view.fw_bs = baseScale;
					view.animateZoom(baseScale, e.getX(), e.getY(), 200f);
					view.invalidate();
				}
				break;
		}
		return super.onDoubleTap(e);
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		CustomImageView view;
		switch(this.mode) {
			default:
				VideoControllerView onFlingView = (VideoControllerView) this.target;
				if (onFlingView.loadingBar != null) {
					if (onFlingView.loadingBar.getVisibility() == View.VISIBLE) {
					}
				}

				try {
					// A swipe needs more than 180 px of horizontal travel and more than 50 px/s
					// horizontal speed; positive velocity (rightward) gives onSwipe(1) and
					// leftward gives onSwipe(0).
					if (Math.abs(e2.getX() - e1.getX()) > 180.0F && Math.abs(velocityX) > 50.0F) {
						if (velocityX > 0.0F) {
							onFlingView.viewerView.navigatePage(1);
						} else {
							onFlingView.viewerView.navigatePage(0);
						}
					}
				} catch (Exception ex) {
					ex.getMessage();
				}

				break;
			case 0:
				view = (CustomImageView) this.target;
				// Flinging pans only a zoomed image (scale not exactly 1) with one pointer and no
				// pinch in progress.
				if (view.doubleTapEnabled && e1 != null && e2 != null && e1.getPointerCount() <= 1 && e2
						.getPointerCount() <= 1 && !view.mScaleDetector.isInProgress() && view
						.getScale(view.matrix2) != 1.0F) {
					float diffX = e2.getX() - e1.getX();
					float diffY = e2.getY() - e1.getY();
					// Above 800 px/s on either axis, a FlingAnimator glides by half of the drag
					// distance and the event is consumed.
					if (Math.abs(velocityX) > 800 || Math.abs(velocityY) > 800) {
						view.handler.post(new FlingAnimator(view, System.currentTimeMillis(), diffX / 2, diffY / 2));
						view.invalidate();
						return true;
					}
				}
				break;
			case 1:
				DragSortFlingHandler handler = (DragSortFlingHandler)this.target;
				if(handler.enabled && handler.active) {
					int w = handler.listView.getWidth();
					// A fling only removes the row if it has not already been dragged past a fifth
					// of the list width the other way. Example: width 500 gives minPos 100, so a
					// rightward fling needs offset > -100.
					int minPos = w / 5;
					if(velocityX > 500) {
						if(handler.offset > -minPos) {
							DragSortListView listView = handler.listView;
							listView.flingRemove = true;
							listView.stopDrag(velocityX, true);
						}
					} else if(velocityX < -500 && handler.offset < minPos) {
						DragSortListView listView = handler.listView;
						listView.flingRemove = true;
						listView.stopDrag(velocityX, true);
					}

					// Cleared after any fling while active, removal or not, so one drag yields at
					// most one fling.
					handler.active = false;
				}
		}

		return false;
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		switch(this.mode) {
			default:
				return super.onScroll(e1, e2, distanceX, distanceY);
			case 0:
				final CustomImageView view = (CustomImageView) this.target;
				// Same zoomed, single-pointer, no-pinch guard as onFling; scroll distances are
				// negated because they point opposite to the finger motion.
				if (view.doubleTapEnabled && e1 != null && e2 != null && e1.getPointerCount() <= 1 && e2
						.getPointerCount() <= 1 && !view.mScaleDetector.isInProgress() && view
						.getScale(view.matrix2) != 1.0F) {
					view.translateWithinBounds(-distanceX, -distanceY);
					view.invalidate();
					return true;
				}
				break;
		}
		return false;
	}

	public void onLongPress(MotionEvent e) {
		CustomImageView view;
		switch(this.mode) {
			default:
				super.onLongPress(e);
				break;
			case 0:
				view = (CustomImageView) this.target;
				// The long click is suppressed during a pinch so a held two-finger zoom does not
				// trigger it.
				if (view.isLongClickable() && !view.mScaleDetector.isInProgress()) {
					view.setPressed(true);
					view.performLongClick();
				}
				break;
		}
	}
}
