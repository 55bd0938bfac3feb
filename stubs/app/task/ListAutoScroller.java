/* Stand-in for a list auto-scroll helper's state (a library internal under an invented name); only the members that app/task/ProgressRunnable kind 0 reads, a kind that nothing in the app builds. */
package app.task;

import android.view.View;
import android.widget.ListView;

public abstract class ListAutoScroller {
    public boolean animating;
    public boolean needsReset;
    public boolean needsCancel;
    public AppConstants rampScroller;
    public View target;
    public ListView listView;

    public abstract boolean shouldAnimate();
}
