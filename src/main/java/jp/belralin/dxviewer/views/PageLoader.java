/*
 * Loads page thumbnails one after another. loadPage queues a download for the page at index; each
 * non-null result, while playing is set, advances index and queues the next one, stopping and
 * rewinding to 0 at the last page. Every such result, if the view is not destroyed, posts a UI
 * refresh.
 */
package jp.belralin.dxviewer.views;

import android.app.Fragment;

import app.download.TileDownloadTask;
import prefs.PrefsStore;
import app.ui.DownloadListener;
import app.ui.TaskQueue;

public final class PageLoader implements DownloadListener {
    public final ViewerView view;
    public TileDownloadTask request;
    public int index;
    public boolean playing;

    public PageLoader(ViewerView view) {
        this.view = view;
    }

    public void loadPage() {
        // With network type 0 nothing is queued, so no callback arrives and the chain stops here.
        if (this.view.networkMonitor.getNetworkType() == 0) {
            return;
        }

        String url = PrefsStore.prefs.getString("ServerRootURL", "");
        url += this.view.getPageInfo(this.index).thumbnailUrl;

        request = new TileDownloadTask(view.mMagazineId, url);
        request.addListener(this);
        TaskQueue.instance.add(request, 0);
    }

    @Override
    public void onHavingData(Object data) {
        if (data == null) {
            new Exception("Data is null");
            return;
        }

        request.removeListener(this);
        request = null;

        synchronized (view.mViewState) {
            if (view.mIsDestroyed) {
                return;
            }

            // With 3 pages and index 0 the chain loads pages 1 and 2; at index 2, which equals
            // size minus 1, playing is cleared and index returns to 0.
            if (index < view.mCurrentPageList.pages.size() - 1) {
                if (playing) {
                    index++;
                    loadPage();
                }
            } else {
                if (playing) {
                    playing = false;
                    index = 0;
                }
            }

            Fragment fragment = this.view.mFragment;
            fragment.getActivity().runOnUiThread(new ViewTaskRunner(fragment, 8));
        }
    }

    @Override
    public void onException(Exception e) {
    }
}
