/*
 * Download listener shared by two drawable kinds; it decides what happens when a TileDownloadTask
 * delivers a bitmap or fails. The constructor fixes kind (0 for ZoomImageDrawable, 1 for
 * ProductImageDrawable), and every callback casts owner by that kind. Results are handled while
 * holding the owner's flag object as a lock, which for ZoomImageDrawable is the same lock its
 * destroy holds, so a late result sees the cancelled and active flags consistently. A live owner
 * gets the bitmap scaled and redrawn, a dead owner has it recycled and request dropped, and a
 * failure either requeues request after delayMs or shows a fallback image.
 */
package jp.belralin.dxviewer.views;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import app.download.TileDownloadTask;
import app.download.NetworkMonitor;
import app.model.DialogUtil;
import app.ui.DownloadListener;
import app.ui.TaskQueue;

import java.util.concurrent.atomic.AtomicInteger;

public final class DrawableLoadCallback implements DownloadListener {

    /**
     * 0 selects the ZoomImageDrawable paths and 1 the ProductImageDrawable paths; only the
     * constructors set it.
     */
    public final int kind;
    /**
     * The task being tracked; it is requeued on a retryable failure and nulled once the owner no
     * longer needs it.
     */
    public TileDownloadTask request;
    public final Drawable owner;
    /**
     * Delay passed back to TaskQueue when a failed request is requeued; both constructors start it
     * at 90.
     */
    public final AtomicInteger delayMs;

    private void handleFailure(Exception exception) {
        synchronized (((ZoomImageDrawable) owner).active) {
            ZoomImageDrawable drawable = ((ZoomImageDrawable) owner);
            // With the cache enabled and the device online, the failure is retried; otherwise a
            // scaled copy of cachedBitmap is shown.
            if (drawable.cacheEnabled && NetworkMonitor.isOnline(drawable.activity))
            {
                // The negated test is true when the drawable is cancelled or inactive, and then
                // the request is dropped instead of retried.
                if (!(!(((ZoomImageDrawable) owner).cancelled.get()) && (((ZoomImageDrawable) owner).active.get())))
                {
                    request = null;
                }
                else
                {
                    TileDownloadTask task = request;
                    if (task != null)
                        TaskQueue.instance.add(task, delayMs.get());
                }
            }
            else if (!(((ZoomImageDrawable) owner).cancelled.get()) && (((ZoomImageDrawable) owner).active.get()))
            {
                ((ZoomImageDrawable) owner).bitmap = DialogUtil.scaleBitmap(120, 150, 1, ((ZoomImageDrawable) owner).cachedBitmap);
                ((ZoomImageDrawable) owner).imageView.postInvalidate();
                // Clearing loading lets a later refresh() start a fresh load.
                request = null;
                ((ZoomImageDrawable) owner).loading = false;
            }
        }
    }

    private void handleBitmap(Object data) {
        // A null result counts as a failure and goes through onException.
        if (!(data == null)) {
            synchronized (((ZoomImageDrawable) owner).active) {
                // A bitmap that arrives after cancel or deactivation is recycled at once rather
                // than kept.
                if (((ZoomImageDrawable) owner).cancelled.get() || !((ZoomImageDrawable) owner).active.get()) {
                    ((Bitmap)data).recycle();
                    request = null;
                }
                else {
                    ZoomImageDrawable drawable = (ZoomImageDrawable) owner;
                    drawable.getClass();
                    Bitmap bitmap = (Bitmap) data;
                    // Scales to width 120 with height capped at 150: a 300-pixel-tall image
                    // becomes 150 high, an 80-pixel one stays 80; the source is recycled after
                    // scaling.
                    Bitmap scaled = DialogUtil.scaleBitmap(120, bitmap.getHeight() >= 150 ? 150 : bitmap.getHeight(), 1, bitmap);
                    bitmap.recycle();
                    drawable.bitmap = scaled;
                    drawable.imageView.postInvalidate();
                }
            }
        }
        else
            onException(new Exception("Bitmap is null"));
    }

    @Override
    public void onException(Exception exception)
    {
        switch (kind) {
        default:
            handleFailure(exception);
            return;
        case 1:
            synchronized (((ProductImageDrawable) owner).lock) {
                // For product images, a retry happens only while loading and online; otherwise a
                // 60 by 80 image built with a null source is shown, provided shown is false and
                // lock is true.
                if ((!(((ProductImageDrawable) owner).loading.get())) || (!(NetworkMonitor.isOnline((((ProductImageDrawable) owner).activity)))))
                {
                    if (!(((ProductImageDrawable) owner).shown) && (((ProductImageDrawable) owner).lock.get())) {
                        ((ProductImageDrawable) owner).bitmap = DialogUtil.scaleBitmap(60, 80, 1, null);
                        ((ProductImageDrawable) owner).imageView.postInvalidate();
                        request = null;
                    }
                }
                else
                {
                    if (!(!(((ProductImageDrawable) owner).shown) && (((ProductImageDrawable) owner).lock.get())))
                    {
                        request = null;
                    }
                    else {
                        TileDownloadTask task = request;
                        if (task != null)
                            TaskQueue.instance.add(task, delayMs.get());
                    }
                }
            }
            return;
        }
    }

    @Override
    public void onHavingData(Object data)
    {
        switch (kind) {
        default :
            handleBitmap(data);
            return;
        case 1:
            if (data == null)
                onException(new Exception("Bitmap is null"));
            else {
                synchronized (((ProductImageDrawable) owner).lock) {
                    // Same live test as the failure path: shown false and lock true keeps the
                    // bitmap, scaled to 60 by 80; anything else recycles it.
                    if (!(!(((ProductImageDrawable) owner).shown) && (((ProductImageDrawable) owner).lock.get())))
                    {
                        ((Bitmap)data).recycle();
                        request = null;
                    }
                    else
                    {
                        ProductImageDrawable drawable = (ProductImageDrawable) owner;
                        Bitmap bitmap = (Bitmap) data;
                        Bitmap scaled = DialogUtil.scaleBitmap(60, 80, 1, bitmap);
                        bitmap.recycle();
                        drawable.bitmap = scaled;
                        drawable.imageView.postInvalidate();
                    }
                }
            }
            return;
        }
    }

    public DrawableLoadCallback(ZoomImageDrawable drawable) {
        kind = 0;
        owner = drawable;
        delayMs = new AtomicInteger(90);
    }

    public DrawableLoadCallback(ProductImageDrawable drawable) {
        kind = 1;
        owner = drawable;
        delayMs = new AtomicInteger(90);
    }
}
