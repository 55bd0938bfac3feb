/*
 * The drag state of a DragSortListView that imagezoom.GestureListener (mode 1) reads on a fling:
 * whether fling removal is enabled, whether a row is being dragged (cleared after one fling), and
 * how far the row has been dragged sideways (offset, in pixels).
 */
package dragsort;

import com.ralrorel.app.view.DrapDropListView.DragSortListView;

public final class DragSortFlingHandler {
    public DragSortListView listView;
    public boolean enabled;
    public boolean active;
    public int offset;
}
