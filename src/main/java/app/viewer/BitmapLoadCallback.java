/*
 * Receives the result of one page's tile download and checks, under the lock on the fragment's
 * pendingCount, whether the view still exists. While it does, a failed task goes back to the
 * shared TaskQueue at the stored priority, and a delivered bitmap makes the parent listener hear
 * the page's id and number. Once the view is destroyed, the task reference is dropped and any
 * delivered bitmap is recycled.
 */
package app.viewer;

import app.download.TileDownloadTask;

import android.graphics.Bitmap;

import java.util.concurrent.atomic.AtomicInteger;

import app.listener.ThumbnailListener;
import app.ui.DownloadListener;
import app.ui.TaskQueue;
import app.model.PageSize;

public final class BitmapLoadCallback implements DownloadListener {

    public final PageSize page;

    /**
     * Read and cleared here only under the pendingCount lock.
     */
    public TileDownloadTask task;

    /**
     * Starts at 90; onException passes this value to TaskQueue.setPriority.
     */
    public final AtomicInteger priority;

    public final ViewerFragment fragment;

    public BitmapLoadCallback(ViewerFragment fragment, PageSize page) {
        this.fragment = fragment;
        this.priority = new AtomicInteger(90);
        this.page = page;
    }

    @Override
    public final void onException(Exception exc) {
        synchronized (this.fragment.pendingCount) {
            if (!this.fragment.viewDestroyed.get()) {
                TileDownloadTask task = this.task;
                if (task != null) {
                    TaskQueue.instance.setPriority(task, this.priority.get());
                }
            } else {
                this.task = null;
            }
        }
    }

    @Override
    public final void onHavingData(Object data) {
        if (data == null) {
            onException(new Exception("Bitmap is null"));
            return;
        }
        synchronized (this.fragment.pendingCount) {
            if (this.fragment.viewDestroyed.get()) {
                ((Bitmap) data).recycle();
                this.task = null;
                return;
            }
            ((ThumbnailListener) this.fragment.parentListener).callback("", this.page.id, this.page.pageNumber, "");
        }
    }
}
