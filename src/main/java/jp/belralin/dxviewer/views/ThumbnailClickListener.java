/*
 * Handles the thumbnail screen's buttons: mode 0 calls returnToViewer, and any other mode smoothly
 * scrolls the thumbnail view back to position 0.
 */
package jp.belralin.dxviewer.views;

import android.view.View;

public final class ThumbnailClickListener implements View.OnClickListener {
    public final ThumbnailActivity activity;

    public final int mode;

    public ThumbnailClickListener(ThumbnailActivity activity, int mode) {
        super();
        this.mode=mode;
        this.activity=activity;
    }

    @Override
    public void onClick(View v) {
        ThumbnailActivity activity = this.activity;
        switch(this.mode) {
            case 0: {
                activity.returnToViewer();
                return;
            }
        }

        activity.thumbnailView.smoothScrollToPosition(0);
    }
}
