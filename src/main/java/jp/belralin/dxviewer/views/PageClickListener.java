package jp.belralin.dxviewer.views;

import android.view.View;

import app.viewer.ViewerFragment;

// The page arrows of the viewer: kind 1 the left arrow (page direction 0), kind 2 the right arrow
// (page direction 1).
public final class PageClickListener implements View.OnClickListener {
    public final int kind;

    public PageClickListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        ViewerFragment fragment = ViewerFragment.instance;
        if (fragment == null || fragment.viewerView == null) {
            return;
        }
        fragment.viewerView.navigatePage(this.kind == 1 ? 0 : 1);
    }
}
