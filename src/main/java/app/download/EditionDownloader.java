/*
 * Singleton that prefetches an edition one request at a time through the shared task queue. start
 * queues the edition list; the callbacks then chain page XML, then that page's tiles, then the
 * next page, and after the last page the thumbnails. Each request method stores its current task
 * so cancel can stop it. cancelled is both the stop flag and the lock that callbacks hold while
 * deciding what to request next.
 */
package app.download;

import java.util.concurrent.atomic.AtomicBoolean;

import app.config.ScreenConfig;
import app.ui.CallbackDispatcher;
import app.ui.TaskQueue;
import app.model.ArticleInfo;
import app.model.ArticleListResult;
import app.model.PageSize;

public final class EditionDownloader {
    public static final EditionDownloader instance = new EditionDownloader();
    public String revision;
    public ArticleListResult manifest;
    public PageDownloadTask pageTask;
    /**
     * Index into manifest.pages of the page being downloaded; the callbacks advance it.
     */
    public int pageIndex;
    public ArticleInfo article;
    public TileDownloadTask tileTask;
    public String serverRoot;
    public String articleBaseUrl;
    public ArticleListTask xmlTask;
    public final AtomicBoolean cancelled = new AtomicBoolean(false);
    /**
     * Guards start against a second run while one is active; cancel resets it.
     */
    public boolean running = false;
    public XmlSyncTask listTask = null;

    public static void requestArticleXml(EditionDownloader manager, int articleNumber) {
        // No separator is added: root "R/" and number 3 give "R/articles_xml/3.xml".
        String url = manager.serverRoot + "articles_xml/" + articleNumber + ".xml";
        (manager.xmlTask = new ArticleListTask(manager.revision, url)).addListener(new NoDataCheckCallback(0));
        TaskQueue.instance.add(manager.xmlTask, 50);
    }

    public static void requestPage(EditionDownloader manager) {
        // Needs manifest set and pageIndex within its pages; the page XML location is appended
        // directly to the root.
        String url = manager.serverRoot + ((PageSize) manager.manifest.pages.get(manager.pageIndex)).xmlLocation;
        (manager.pageTask = new PageDownloadTask(manager.revision, url)).addListener(new DownloadResultCallback(manager, 0));
        TaskQueue.instance.add(manager.pageTask, 50);
    }

    public static void requestTile(EditionDownloader manager, int level, int row, int column) {
        // The column comes before the row: level 2, row 1, column 3 and type jpg give base +
        // "lv3_3_1.jpg".
        String url = manager.articleBaseUrl + "lv" + Integer.toString(level + 1) + "_" + Integer.toString(column) + "_" + Integer.toString(row) + "."
                + manager.article.fileType;
        TileDownloadTask task = manager.tileTask = new TileDownloadTask(manager.revision, url);
        TileImageCallback callback = new TileImageCallback(manager);
        callback.column = column;
        callback.row = row;
        callback.level = level;
        task.addListener(callback);
        TaskQueue.instance.add(manager.tileTask, 50);
    }

    /**
     * Only starts when not running. It clears the cancel flag and uses the device id as the
     * revision for every task in the chain.
     */
    public final void start() {
        synchronized (cancelled) {
            if (!running) {
                running = true;
                cancelled.set(false);
                revision = ScreenConfig.deviceId;
                (listTask = new XmlSyncTask(revision)).addListener(new DownloadResultCallback(this, 1));
                TaskQueue.instance.add(listTask, 50);
                return;
            }
        }
    }

    /**
     * Under the same lock as the callbacks, it marks the run as stopped and cancels and dequeues
     * the list, page and tile tasks that are held.
     */
    public final void cancel() {
        synchronized (cancelled) {
            running = false;
            cancelled.set(true);
            CallbackDispatcher list = this.listTask;
            if (list != null) {
                list.cancel();
                TaskQueue.instance.remove(list);
            }
            CallbackDispatcher page = this.pageTask;
            if (page != null) {
                page.cancel();
                TaskQueue.instance.remove(page);
            }
            CallbackDispatcher tile = this.tileTask;
            if (tile != null) {
                tile.cancel();
                TaskQueue.instance.remove(tile);
            }
            return;
        }
    }
}
