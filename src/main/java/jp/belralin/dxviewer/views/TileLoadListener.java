/*
 * Handles one tile's download result for a SinglePageView; the tile is identified by column, row
 * and zoom. A bitmap goes to SinglePageView.onTileLoaded only if this listener is still in the
 * owner's tileTasks and the page is not marked loaded; otherwise it is recycled. The listener
 * removes itself from tileTasks under owner.lock, and the owner's ViewerView listener is notified
 * outside that lock.
 */
package jp.belralin.dxviewer.views;

import android.graphics.Bitmap;

import app.download.TileDownloadTask;
import app.ui.DownloadListener;

public final class TileLoadListener implements DownloadListener {

    public final SinglePageView        owner;
    public int                  priority;
    public int                 tileColumn, tileRow, tileZoom;
    
    public TileDownloadTask loadTask;

    public TileLoadListener(final SinglePageView owner) {
        this.owner = owner;
        // Default priority is 50 unless changed after construction.
        this.priority = 50;
    }
    
  //@formatter:off
    @Override
    public final void onException(Exception e) {
        ((ViewerView) this.owner.listener).onPageLoaded(this.owner, this.tileColumn, this.tileRow, this.tileZoom);
        synchronized (owner.lock) {
            owner.tileTasks.remove(TileLoadListener.this);
        }
    }

    @Override
    public final void onHavingData(Object data) throws Exception {
        if (data != null) {
            try {
                synchronized (owner.lock) {
                    // A listener that is no longer in tileTasks has its bitmap recycled at once,
                    // and nothing is removed.
                    if(owner.tileTasks.contains(TileLoadListener.this) == false) {
                        Bitmap bmp = (Bitmap) data;
                        bmp.recycle();
                    } else {
                        if (owner.loaded == false) {
                            SinglePageView.onTileLoaded(this.owner, this.tileColumn, this.tileRow, this.tileZoom, (Bitmap) data);
                        } else {
                            Bitmap bmp = (Bitmap) data;
                            bmp.recycle();
                        }
                        owner.tileTasks.remove(TileLoadListener.this);
                    }
                }
                    
                ((ViewerView) this.owner.listener).onPageLoadFailed(this.owner, this.tileColumn, this.tileRow, this.tileZoom);
                ((ViewerView) this.owner.listener).onPageReady(this.owner);
            } catch (OutOfMemoryError e) {
                // On OutOfMemoryError the bitmap is recycled if it has not been already, and the
                // error is rethrown wrapped in Exception, as the method signature allows.
                Bitmap bmp = (Bitmap) data;
                if (bmp.isRecycled() == false) {
                    bmp.recycle();
                }
                throw new Exception(e);
            }
        } else {
            // Null data is handled as a failure, which notifies the viewer and removes this
            // listener.
            onException(new Exception("Data is null"));
        }
    }
    //@formatter:on

}
