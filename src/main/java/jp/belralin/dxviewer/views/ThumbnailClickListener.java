package jp.belralin.dxviewer.views;

import android.view.View;

public final class ThumbnailClickListener implements View.OnClickListener {
    public final ThumbnailActivity activity;

    public final int mode;

    public ThumbnailClickListener(ThumbnailActivity act, int i) {
        super();
        this.mode=i;
        this.activity=act;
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

        ThumbnailView view = activity.thumbnailView;
        view.smoothScrollToPosition(0);
    }
}
