/*
 * Downloads page thumbnails one after another, starting at index, with the same object acting as
 * listener for every request. Each result detaches the listener from the finished task and, unless
 * the manager is cancelled, requests the next page's thumbnail. After the last page it resets
 * index to 0. Null results and errors stop the chain.
 */
package app.download;

import app.ui.DownloadListener;
import app.ui.TaskQueue;
import prefs.PrefsStore;
import app.model.PageSize;

public final class RichMediaRetryCallback implements DownloadListener {
    public TileDownloadTask task;
    public int index;
    public final EditionDownloader manager;

    public RichMediaRetryCallback(EditionDownloader manager) {
        this.manager = manager;
    }

    /**
     * The URL is the server root followed by the page's thumbnail path; the task is kept so
     * onHavingData can detach from it.
     */
    public final void requestPreview() {
        String serverRoot = PrefsStore.prefs.getString("ServerRootURL", "");
        EditionDownloader manager = this.manager;
        String url = serverRoot + ((PageSize) manager.manifest.pages.get(index)).thumbnailUrl;
        (task = new TileDownloadTask(manager.revision, url)).addListener(this);
        TaskQueue.instance.add(task, 50);
    }

    @Override
    public final void onException(Exception e) {
        PrefsStore.prefs.getString("ServerRootURL", "");
        String previewPath = ((PageSize) manager.manifest.pages.get(index)).thumbnailUrl;
    }

    @Override
    public final void onHavingData(Object o) {
        if (o == null) {
            onException(new Exception("jp.belralin.dxviewer.intent.extra.NO_DATA_EXCEPTION"));
            return;
        }
        PrefsStore.prefs.getString("ServerRootURL", "");
        String previewPath = ((PageSize) manager.manifest.pages.get(index)).thumbnailUrl;
        synchronized (manager.cancelled) {
            // Detaches from the finished task before a new one replaces it in requestPreview.
            task.removeListener(this);
            task = null;
            if (!manager.cancelled.get()) {
                // With 3 pages, index runs 0, 1, 2; after page 2 it returns to 0 and no request
                // follows.
                if (index < manager.manifest.pages.size() - 1) {
                    index++;
                    requestPreview();
                } else {
                    index = 0;
                }
                return;
            }
        }
    }
}
