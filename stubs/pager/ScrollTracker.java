/* Stand-in for a paging view's library-internal scroll tracker under an invented name; only the members that jp/belralin/dxviewer/views/ViewTaskRunner kind 4 uses. */
package pager;

public abstract class ScrollTracker {
    public Range from;
    public Range to;

    public abstract boolean isSettled();
}
