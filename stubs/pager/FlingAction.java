/* Stand-in for a paging view's library-internal fling step under an invented name; only the members that jp/belralin/dxviewer/views/ViewTaskRunner kind 4 uses. */
package pager;

public abstract class FlingAction {
    public PagerView view;
    public ScrollTracker tracker;

    public abstract void settle();
}
