/*
 * Receives the result of one tile download for a thumbnail adapter. It either shows the bitmap in
 * its image view or discards it. Both callbacks read the cancelled flag while holding the owner's
 * lock. On failure, a task that is not cancelled is queued again at priority 90 instead of being
 * dropped.
 */
package jp.belralin.dxviewer.views;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import app.download.TileDownloadTask;
import app.ui.DownloadListener;
import app.ui.TaskQueue;

public final class ImageLoadCallback implements DownloadListener {

    public final ThumbnailAdapter owner;
    public TileDownloadTask loadTask;
    public View placeholderView;
    /**
     * When true, a later bitmap is recycled rather than shown, and a failure detaches this
     * listener instead of retrying.
     */
    public boolean cancelled;
    public ImageView imageView;

    public ImageLoadCallback(final ThumbnailAdapter owner) {
        this.owner     = owner;
        this.cancelled = false;
    }

    @Override
    public final void onException(final Exception e) {
        synchronized (owner.lock) {
            if (cancelled == false) {
                TaskQueue.instance.add(loadTask, 90);
            } else {
                loadTask.removeListener(ImageLoadCallback.this);
            }
        }
    }

    @Override
    public final void onHavingData(final Object data) {
        if (data == null) {
            // Null data goes down the failure path, so it is retried unless cancelled.
            onException(new Exception("Data is NULL"));
            return;
        }
        synchronized (owner.lock) {
            if (cancelled == false) {
                this.imageView.setImageBitmap((Bitmap) data);
                owner.bitmaps.add((Bitmap) data);
            } else {
                Bitmap bitmap = ((Bitmap) data);
                bitmap.recycle();
            }
            loadTask.removeListener(ImageLoadCallback.this);
        }
    }

}
