/*
 * Receives the result of loading the product XML for the viewer. On success it publishes the
 * ArticleListResult in ViewerFragment's static sharedState, sets pendingCount to 1 and posts
 * ViewTaskRunner type 9 to the UI thread. On failure a live view puts the task back in the queue
 * at priority 100.
 */
package app.viewer;

import app.download.XmlSyncTask;

import jp.belralin.dxviewer.views.ViewTaskRunner;

import app.ui.DownloadListener;
import app.ui.TaskQueue;
import app.model.ArticleListResult;

public final class ProductLoadCallback implements DownloadListener {

    public XmlSyncTask task;

    public final ViewerFragment fragment;

    public boolean isLoaded;

    public ProductLoadCallback(ViewerFragment fragment) {
        this.fragment = fragment;
        this.isLoaded = false;
    }

    @Override
    public final void onException(Exception exc) {
        synchronized (this.fragment.pendingCount) {
            if (!this.fragment.viewDestroyed.get()) {
                TaskQueue.instance.setPriority(this.task, 100);
            } else {
                this.task = null;
            }
        }
    }

    @Override
    public final void onHavingData(Object data) {
        if (data == null) {
            onException(new Exception("Product XML Data is null"));
            return;
        }
        synchronized (this.fragment.pendingCount) {
            if (!this.fragment.viewDestroyed.get()) {
                ViewerFragment.sharedState = (ArticleListResult) data;
                this.fragment.pendingCount.set(1);
                this.fragment.activity.runOnUiThread(new ViewTaskRunner(this, 9));
            }
        }
        // Runs after the lock for both a live and a destroyed view, so the finished task is
        // released in either case.
        this.task = null;
    }
}
