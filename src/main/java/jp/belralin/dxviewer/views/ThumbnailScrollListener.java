/*
 * Scroll listener for the thumbnail screen that ignores scroll progress. It reacts only when the
 * scroll state becomes 0, reading the list's first and last visible positions without storing
 * either, so no state changes.
 */
package jp.belralin.dxviewer.views;

import android.widget.AbsListView;

public final class ThumbnailScrollListener implements AbsListView.OnScrollListener {
    public final ThumbnailActivity activity;

    public ThumbnailScrollListener(ThumbnailActivity act) {
        super();
        this.activity = act;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if(scrollState == 0) {
            ThumbnailActivity activity = this.activity;
            ThumbnailView recyclerView = activity.thumbnailView;
            view.getFirstVisiblePosition();
            view.getLastVisiblePosition();
            recyclerView.getClass();
        }
    }
}
