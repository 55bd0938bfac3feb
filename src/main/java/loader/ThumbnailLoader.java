/*
 * Loads the thumbnail of one page of an edition for the paper top: it reads the edition XML of the
 * media and date (S/<mediaId>/<yyyyMMdd>/<yyyyMMdd>.xml, through XmlSyncTask) and decodes the
 * ThumbnailURL image of the page with the given ID, or of the first page when no ID is given
 * (through TileDownloadTask, as the viewer loads page thumbnails). Both come from the local copy
 * of the edition when there is one. data is the Bitmap; a failed step leaves an error instead.
 */
package loader;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.loader.content.AsyncTaskLoader;

import java.io.File;

import app.download.TileDownloadTask;
import app.download.XmlSyncTask;
import app.error.NetworkError;
import app.error.NetworkErrorType;
import app.loader.LoadResult;
import app.model.ArticleListResult;
import app.model.PageSize;
import com.ralrorel.app.AppConfig;

public final class ThumbnailLoader extends AsyncTaskLoader<LoadResult> {
    public final String mediaId;
    public final String publishDate;
    public final String pageId;
    public LoadResult result;

    public ThumbnailLoader(Context context, String mediaId, String publishDate, String pageId) {
        super(context);
        this.mediaId = mediaId;
        this.publishDate = publishDate;
        this.pageId = pageId;
    }

    @Override
    public LoadResult loadInBackground() {
        LoadResult result = new LoadResult();
        String root = AppConfig.shimenAppBaseUrl + File.separator + mediaId + File.separator + publishDate + File.separator;
        XmlSyncTask edition = new XmlSyncTask(publishDate);
        edition.url = root + publishDate + ".xml";
        // the loads run one at a time: two loads of one paper (its date chosen twice) share the edition's and the
        // thumbnail's cache files, and the second read them half written (then the read button stayed disabled)
        synchronized (ThumbnailLoader.class) {
            edition.run();
        }
        PageSize page = null;
        if (edition.result != null) {
            for (PageSize each : ((ArticleListResult) edition.result).pages) {
                if (page == null || each.id.equals(pageId)) {
                    page = each;
                }
                if (each.id.equals(pageId)) {
                    break;
                }
            }
        }
        if (page != null && page.thumbnailUrl != null) {
            TileDownloadTask thumbnail = new TileDownloadTask(publishDate, root + page.thumbnailUrl);
            try {
                synchronized (ThumbnailLoader.class) {
                    thumbnail.run();
                }
                result.data = (Bitmap) thumbnail.result;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (result.data == null) {
            result.error = new NetworkError(NetworkErrorType.DEFAULT);
        }
        return result;
    }

    @Override
    public void deliverResult(LoadResult data) {
        this.result = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (this.result != null) {
            deliverResult(this.result);
        } else {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }
}
