/*
 * Stand-in for the members of a view drag helper that the served androidx ViewDragHelper keeps private or
 * package-private (the edge size field, setDragState) and that app/task/ProgressRunnable kinds 3 and 7 use; nothing
 * in the app builds those kinds.
 */
package drawer;

import android.view.View;

public abstract class ViewDragHelper {
    public int edgeSize;

    public abstract boolean smoothSlideViewTo(View child, int finalLeft, int finalTop);

    public abstract void setDragState(int state);
}
