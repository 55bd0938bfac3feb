/*
 * Listener for one tile download that decides the next request in the edition's tile walk. The
 * decoded bitmap is recycled at once and not kept. After the single level-0 tile, it requests
 * level-2 tiles column by column across each of 4 rows. After tile (row 3, column 3) it moves to
 * the next page or, after the last page, to the thumbnails. Level-1 tiles are never requested.
 */
package app.download;

import android.graphics.Bitmap;

import app.ui.DownloadListener;

public final class TileImageCallback implements DownloadListener {
    public int level;
    public int row;
    public int column;
    public final EditionDownloader manager;

    public TileImageCallback(EditionDownloader manager) {
        this.manager = manager;
    }

    @Override
    public final void onException(Exception e) {
        // Reads the tile's URL parts but does nothing with them, so a failed tile ends the chain.
        EditionDownloader manager = this.manager;
        String baseUrl = manager.articleBaseUrl;
        Integer.toString(level + 1);
        Integer.toString(this.column);
        Integer.toString(row);
        String fileType = manager.article.fileType;
    }

    @Override
    public final void onHavingData(Object o) {
        if (o == null) {
            onException(new Exception("jp.belralin.dxviewer.intent.extra.NO_DATA_EXCEPTION"));
            return;
        }
        String baseUrl = this.manager.articleBaseUrl;
        Integer.toString(level + 1);
        Integer.toString(this.column);
        Integer.toString(this.row);
        EditionDownloader manager = this.manager;
        String fileType = manager.article.fileType;
        synchronized (manager.cancelled) {
            Bitmap bitmap = (Bitmap) o;
            // Recycles the bitmap under the lock before deciding the next step.
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
            if (!this.manager.cancelled.get()) {
                // walks the 4x4 tiles of level 3, then moves on to the next page
                if (level == 0) {
                    EditionDownloader.requestTile(this.manager, 2, 0, 0);
                } else {
                    int column = this.column;
                    // Row 1, column 3 moves to row 2, column 0; row 1, column 2 moves to row 1,
                    // column 3.
                    if (column < 3) {
                        EditionDownloader.requestTile(this.manager, 2, this.row, column + 1);
                    } else {
                        int row = this.row;
                        if (row < 3) {
                            EditionDownloader.requestTile(this.manager, 2, row + 1, 0);
                        } else {
                            EditionDownloader current = this.manager;
                            // Pages remain, so the next page's XML is requested and its tile walk
                            // starts again from level 0.
                            if (current.pageIndex < current.manifest.pages.size() - 1) {
                                EditionDownloader next = this.manager;
                                next.pageIndex++;
                                EditionDownloader.requestPage(next);
                            } else {
                                EditionDownloader next = this.manager;
                                RichMediaRetryCallback previews = new RichMediaRetryCallback(next);
                                previews.index = 0;
                                previews.requestPreview();
                            }
                        }
                    }
                }
                return;
            }
        }
    }
}
