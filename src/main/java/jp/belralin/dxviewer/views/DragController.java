package jp.belralin.dxviewer.views;

import android.app.Activity;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;

import app.config.ScreenConfig;
import prefs.PrefsStore;
import request.RequestInfo;

/**
 * Drag/drop controller
 *
 * Handles drag and drop operations for views, managing drag view visibility,
 * drop target detection, and toolbox position persistence.
 */
public final class DragController {

    // Activity reference
    public final Activity activity;
    // Current view being dragged
    public View dragView;
    // Saved view that was hidden during drag
    public View savedView;
    public float downX;
    public float downY;
    // Moving offset from drag origin
    public float offsetX;
    // Moving offset from drag origin
    public float offsetY;
    // Reusable screen bounds rect
    public final Rect hitRect;
    // Shadow view for image display
    public DragShadowView dragShadow;
    // Drop target view hosting the view
    public ViewBounds dropTarget;
    // Input method manager
    public InputMethodManager inputMethodManager;
    // Whether dragging is active
    public boolean dragging;
    // Registered drop target bounds
    public final ArrayList targets;
    // Temporary location array
    public final int[] location;
    // Display metrics
    public final DisplayMetrics metrics;
    // Reference to toolbox holder; the toolbox position is only saved when set
    public RequestInfo toolboxHolder;
    // Drag event listener
    public DragListener listener;

    public DragController(Activity context) {
        this.hitRect = new Rect();
        this.targets = new ArrayList<>();
        this.location = new int[2];
        this.metrics = new DisplayMetrics();
        this.activity = context;
    }

    // Move drag position
    public final void moveDrag(float x, float y) {
        int[] loc = this.location;
        ViewBounds target = findTargetAt((int) x, (int) y, loc);
        if (target != null) {
            int dropX = loc[0];
            int dropY = loc[1];
            float xOffset = this.offsetX;
            float yOffset = this.offsetY;
            View view = this.dragView;
            // Library call to updateViewLayout(View, ViewGroup.LayoutParams)V
            ((DragLayer) target).updateViewLayout(view,
                    new PageLayoutParams(view.getWidth(), view.getHeight(),
                            dropX - ((int) xOffset), dropY - ((int) yOffset)));
        }
    }

    // Stop dragging and release shadow
    public final void stopDrag(int retainedX, int retainedY) {
        if (this.dragging) {
            this.dragging = false;
            View savedView = this.savedView;
            if (savedView != null) {
                savedView.setVisibility(android.view.View.VISIBLE);
            }
            if (this.toolboxHolder != null && retainedX != Integer.MIN_VALUE
                    && retainedY != Integer.MIN_VALUE) {
                PrefsStore.putInt(retainedX, "toolbox_screen_x" + ScreenConfig.deviceId);
                PrefsStore.putInt(retainedY, "toolbox_screen_y" + ScreenConfig.deviceId);
            }
            DragShadowView dragShadowView = this.dragShadow;
            if (dragShadowView != null) {
                dragShadowView.windowManager.removeView(dragShadowView);
                this.dragShadow = null;
            }
        }
    }

    // Find target by touch coordinates
    public final ViewBounds findTargetAt(int x, int y, int[] loc) {
        for (int i = this.targets.size() - 1; i >= 0; i--) {
            ViewBounds result = (ViewBounds) this.targets.get(i);
            Rect rect = this.hitRect;
            // Library call to getHitRect(Landroid/graphics/Rect;)V
            result.getHitRect(rect);
            // Library call to getLocationOnScreen([I)V
            result.getLocationOnScreen(loc);
            rect.offset(loc[0] - result.getLeft(), loc[1] - result.getTop());
            if (rect.contains(x, y)) {
                loc[0] = x - loc[0];
                loc[1] = y - loc[1];
                return result;
            }
        }
        return null;
    }
}
