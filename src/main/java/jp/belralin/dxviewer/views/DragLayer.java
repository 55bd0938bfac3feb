/*
 * Layer that places its children at absolute offsets and, while a drag is active, takes over touch
 * and key input for its DragController. onInterceptTouchEvent refreshes the display metrics at
 * each touch-down, records the clamped down position and ends a drag on up or cancel. It claims
 * the event stream only while the controller is dragging. onTouchEvent then moves the floating
 * drag shadow, tracks the target under the finger and finishes the drag on release.
 */
package jp.belralin.dxviewer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public class DragLayer extends ViewGroup implements DragListener, ViewBounds {

    /**
     * Shared drag state, read by every input method; it must be assigned before the layer receives
     * key or touch events.
     */
    public DragController dragController;

    public DragLayer(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // Key events are swallowed while a drag is in progress.
        return this.dragController.dragging ? true : super.dispatchKeyEvent(event);
    }

    @Override
    public final boolean dispatchUnhandledMove(View focused, int direction) {
        return false;
    }

    @Override
    public final LayoutParams generateLayoutParams(AttributeSet attributeSet) {
        return new PageLayoutParams(this.getContext(), attributeSet);
    }

    @Override
    public final LayoutParams generateLayoutParams(LayoutParams p) {
        return new PageLayoutParams(p);
    }

    @Override
    public final LayoutParams generateDefaultLayoutParams() {
        // Children added without params sit at offset 0,0 with a wrap-content size.
        return new PageLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, 0);
    }

    @Override
    public final boolean checkLayoutParams(LayoutParams layoutParam) {
        // Params of any other type are rejected, so ViewGroup converts them through
        // generateLayoutParams(LayoutParams).
        return (layoutParam instanceof PageLayoutParams);
    }

    /**
     * Places each child that is not GONE (visibility 8) at its offset plus padding, at its
     * measured size. Example: offsetX 30, paddingLeft 10 and width 100 give left 40 and right 140.
     */
    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = this.getChildCount();
        int paddingLeft = this.getPaddingLeft();
        int paddingTop = this.getPaddingTop();
        for (int i = 0; i < childCount; i++) {
            View childAt = this.getChildAt(i);
            if (childAt.getVisibility() != 8) {
                PageLayoutParams params = (PageLayoutParams) childAt.getLayoutParams();
                int leftPos = params.offsetX + paddingLeft;
                int topPos = params.offsetY + paddingTop;
                childAt.layout(leftPos, topPos, leftPos + childAt.getMeasuredWidth(), topPos + childAt.getMeasuredHeight());
            }
        }
    }

    /**
     * The size is the farthest child edge (offset plus measured size) plus padding, raised to the
     * suggested minimum and then resolved against the parent's specs. Example: children at x 0
     * with width 200 and at x 150 with width 100 need 250 plus padding.
     */
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int childCount = this.getChildCount();
        this.measureChildren(widthMeasureSpec, heightMeasureSpec);
        int maxWidth = 0;
        int maxHeight = 0;
        for (int i = 0; i < childCount; i++) {
            View childAt = this.getChildAt(i);
            if (childAt.getVisibility() != 8) {
                PageLayoutParams params = (PageLayoutParams) childAt.getLayoutParams();
                int fw_t2_1 = params.offsetX + childAt.getMeasuredWidth();
                int fw_t2_2 = params.offsetY + childAt.getMeasuredHeight();
                maxWidth = Math.max(maxWidth, fw_t2_1);
                maxHeight = Math.max(maxHeight, fw_t2_2);
            }
        }
        int width = this.getPaddingLeft() + this.getPaddingRight() + maxWidth;
        int height = this.getPaddingTop() + this.getPaddingBottom() + maxHeight;
        int suggestedMinimumWidth = this.getSuggestedMinimumWidth();
        int suggestedMinimumHeight = this.getSuggestedMinimumHeight();
        width = Math.max(width, suggestedMinimumWidth);
        height = Math.max(height, suggestedMinimumHeight);
        width = View.resolveSize(width, widthMeasureSpec);
        height = View.resolveSize(height, heightMeasureSpec);
        this.setMeasuredDimension(width, height);
    }

    /**
     * Handles input only while a drag is active, and then consumes every event; otherwise it
     * returns false.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        DragController controller = this.dragController;
        boolean bl = false;
        if (controller.dragging) {
            final int action = ev.getAction();

            int dragLayerX = ((int) ev.getRawX());
            final DisplayMetrics dm = controller.metrics;

            // Raw screen coordinates are clamped into the display from the metrics, e.g. x 1100 on
            // a 1080 px display becomes 1079.
            if (dragLayerX < 0) {
                dragLayerX = 0;
            } else if (dragLayerX >= dm.widthPixels) {
                dragLayerX = dm.widthPixels - 1;
            }

            int dragLayerY = ((int) ev.getRawY());
            if (dragLayerY < 0) {
                dragLayerY = 0;
            } else if (dragLayerY >= dm.heightPixels) {
                dragLayerY = dm.heightPixels - 1;
            }
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // Remember location of down touch
                    controller.downX = dragLayerX;
                    controller.downY = dragLayerY;
                    break;
                case MotionEvent.ACTION_MOVE: {
                    int[] coordinates = controller.location;
                    DragShadowView dragView = controller.dragShadow;
                    int rawX = (int) ev.getRawX();
                    int rawY = (int) ev.getRawY();
                    // The shadow window follows the unclamped finger position minus the grab
                    // offset stored in the shadow.
                    WindowManager.LayoutParams layoutParams = dragView.layoutParams;
                    layoutParams.x = rawX - dragView.offsetX;
                    layoutParams.y = rawY - dragView.offsetY;
                    dragView.windowManager.updateViewLayout(dragView, layoutParams);
                    // findTargetAt gets the clamped point and fills controller.location; its
                    // result becomes the new dropTarget even when it is null.
                    ViewBounds target = controller.findTargetAt(dragLayerX, dragLayerY, coordinates);
                    if (target != null) {
                        ViewBounds previous = controller.dropTarget;
                        if (previous == target) {
                            int targetX = coordinates[0];
                            int targetY = coordinates[1];
                        } else {
                            if (previous != null) {
                                int targetX = coordinates[0];
                                int targetY = coordinates[1];
                            }
                            int targetX = coordinates[0];
                            int targetY = coordinates[1];
                        }
                    } else if (controller.dropTarget != null) {
                        int targetX = coordinates[0];
                        int targetY = coordinates[1];
                    }
                    controller.dropTarget = target;
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    int[] coordinates = controller.location;
                    if (controller.dragging) {
                        controller.moveDrag(dragLayerX, dragLayerY);
                    }
                    // The drop point is controller.location, as last filled by a target lookup,
                    // minus the controller's offsets.
                    controller.stopDrag(coordinates[0] - (int) controller.offsetX, coordinates[1] - (int) controller.offsetY);
                    break;
                }
                case MotionEvent.ACTION_CANCEL:
                    // Cancel ends the drag with Integer.MAX_VALUE and Integer.MIN_VALUE in place
                    // of a touch position.
                    controller.stopDrag(Integer.MAX_VALUE, Integer.MIN_VALUE);
                    break;
            }
            bl = true;
        }
        return bl;
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        DragController controller = this.dragController;
        int action = ev.getAction();
        DisplayMetrics metric = controller.metrics;
        // Action 0 is ACTION_DOWN: the display metrics are reloaded through the window service at
        // the start of each gesture, and onTouchEvent later clamps against the same metrics
        // object.
        if (action == 0) {
            WindowManager windowManager = (WindowManager) controller.activity.getSystemService("window");
            windowManager.getDefaultDisplay().getMetrics(metric);
        }
        int targetX = (int) ev.getRawX();
        int widthPixels = metric.widthPixels;
        if (targetX < 0) {
            targetX = 0;
        } else if (targetX >= widthPixels) {
            targetX = widthPixels - 1;
        }
        int targetY = (int) ev.getRawY();
        int heightPixels = metric.heightPixels;
        if (targetY < 0) {
            targetY = 0;
        } else if (targetY >= heightPixels) {
            targetY = heightPixels - 1;
        }
        // On down, the position is recorded and any earlier drop target is cleared. Actions 1 and
        // 3 are ACTION_UP and ACTION_CANCEL: an active drag is moved to the final point, and
        // stopDrag is called in either case.
        switch (action) {
            case 0:
                controller.downX = targetX;
                controller.downY = targetY;
                controller.dropTarget = null;
                break;
            case 1:
            case 3:
                if (controller.dragging) {
                    controller.moveDrag(targetX, targetY);
                }
                controller.stopDrag(targetX, targetY);
                break;
        }
        // Intercepting only while dragging lets children receive normal touches until a drag
        // starts.
        return controller.dragging;
    }
}
