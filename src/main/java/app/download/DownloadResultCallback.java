package app.download;

import java.util.concurrent.atomic.AtomicBoolean;

import app.config.ScreenConfig;
import app.ui.DownloadListener;
import prefs.PrefsStore;
import app.model.ArticleInfo;
import app.model.ArticleListResult;

public final class DownloadResultCallback implements DownloadListener {
    public final int type;
    public final DownloadManager2 manager;

    public DownloadResultCallback(DownloadManager2 manager, int type) {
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
                if (o == null) {
                    onException(new Exception("jp.belralin.dxviewer.intent.extra.NO_DATA_EXCEPTION"));
                } else {
                    ArticleInfo info = (ArticleInfo) o;
                    AtomicBoolean cancelled;
                    cancelled = this.manager.cancelled;
                    synchronized (cancelled) {
                        if (!this.manager.cancelled.get()) {
                            DownloadManager2 manager = this.manager;
                            manager.article = (ArticleInfo) o;
                            manager.articleBaseUrl = this.manager.serverRoot + this.manager.article.directory;
                            DownloadManager2.requestTile(this.manager, 0, 0, 0);
                            if (!ScreenConfig.instance.isReadOnly) {
                                DownloadManager2 current = this.manager;
                                DownloadManager2.requestArticleXml(current, current.pageIndex + 1);
                            }
                        }
                    }
                }
                return;
            default:
                if (o != null) {
                    String serverRoot = PrefsStore.prefs.getString("ServerRootURL", "");
                    DownloadManager2 manager = this.manager;
                    manager.serverRoot = serverRoot;
                    manager.manifest = (ArticleListResult) o;
                    if (!manager.cancelled.get()) {
                        manager.pageIndex = 0;
                        DownloadManager2.requestPage(manager);
                    }
                }
                return;
        }
    }
}
