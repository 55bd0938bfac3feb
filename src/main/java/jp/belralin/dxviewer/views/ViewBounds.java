/*
 * Position and hit-rect queries for a drop target; their signatures match View's, so DragLayer
 * inherits them from ViewGroup.
 */
package jp.belralin.dxviewer.views;

import android.graphics.Rect;

public interface ViewBounds {
    void getLocationOnScreen(int[] location);

    int getLeft();

    int getTop();

    void getHitRect(Rect rect);
}
