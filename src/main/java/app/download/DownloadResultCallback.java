/*
 * Listener that advances EditionDownloader's download chain when a list or page result arrives.
 * Type 1 receives the edition list: it stores the server root and the manifest and requests page
 * 0. Type 0 receives a page's ArticleInfo: it stores the article and its tile base URL, requests
 * the first tile and, unless the app is read-only, the next page's article XML. Errors are
 * ignored.
 */
package app.download;

import java.util.concurrent.atomic.AtomicBoolean;

import app.config.ScreenConfig;
import app.ui.DownloadListener;
import prefs.PrefsStore;
import app.model.ArticleInfo;
import app.model.ArticleListResult;

public final class DownloadResultCallback implements DownloadListener {
    public final int type;
    public final EditionDownloader manager;

    public DownloadResultCallback(EditionDownloader manager, int type) {
        this.type = type;
        this.manager = manager;
    }

    private final void ignoreException(Exception e) {}

    private final void ignoreError(Exception e) {}

    @Override
    public final void onException(Exception e) {
        int type = this.type;
    }

    @Override
    public final void onHavingData(Object o) {
        switch (type) {
            case 0:
                // A null page result goes to onException, which does nothing, so the chain stops
                // there.
                if (o == null) {
                    onException(new Exception("jp.belralin.dxviewer.intent.extra.NO_DATA_EXCEPTION"));
                } else {
                    ArticleInfo info = (ArticleInfo) o;
                    AtomicBoolean cancelled;
                    cancelled = this.manager.cancelled;
                    // Holds the manager's cancel flag as a lock so cancel cannot run between the
                    // check and the new requests.
                    synchronized (cancelled) {
                        if (!this.manager.cancelled.get()) {
                            EditionDownloader manager = this.manager;
                            manager.article = (ArticleInfo) o;
                            // Tile names are appended with no separator, so with directory "p1/"
                            // the first tile URL is root + "p1/lv1_0_0." plus the file type.
                            manager.articleBaseUrl = this.manager.serverRoot + this.manager.article.directory;
                            EditionDownloader.requestTile(this.manager, 0, 0, 0);
                            if (!ScreenConfig.instance.isReadOnly) {
                                EditionDownloader current = this.manager;
                                // Article XML numbers start at 1: page index 0 requests
                                // "articles_xml/1.xml".
                                EditionDownloader.requestArticleXml(current, current.pageIndex + 1);
                            }
                        }
                    }
                }
                return;
            default:
                // A null list result is ignored and requests nothing.
                if (o != null) {
                    String serverRoot = PrefsStore.prefs.getString("ServerRootURL", "");
                    EditionDownloader manager = this.manager;
                    manager.serverRoot = serverRoot;
                    manager.manifest = (ArticleListResult) o;
                    if (!manager.cancelled.get()) {
                        manager.pageIndex = 0;
                        EditionDownloader.requestPage(manager);
                    }
                }
                return;
        }
    }
}
