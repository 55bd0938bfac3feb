/* Stand-in for a paging view's library-internal state under an invented name; only the members that jp/belralin/dxviewer/views/ViewTaskRunner kind 4 (its fling check) reads or sets. Nothing in the app builds that kind. */
package pager;

import android.content.Context;
import android.view.VelocityTracker;
import android.view.View;

public abstract class PagerView extends View {
    public int activePointer;
    public VelocityTracker velocityTracker;
    public float maxVelocity;
    public float minFlingVelocity;
    public int scrollState;

    public PagerView(Context context) {
        super(context);
    }
}
