/*
 * Removes a downloaded edition from the local cache and from the download records, and also builds
 * flow-text items and resets a viewer, depending on which constructor made the object. For
 * deletion, the String constructor stores the edition id and a cancel flag in holder. run then
 * parses the cached edition XML and walks its pages from last to first, releasing each page's
 * tiles, rich-media pictures, thumbnail and page XML. After that it deletes the edition folder on
 * disk and updates the download history, the content history and the per-device preference keys.
 * Every step of the deletion checks the cancel flag between files.
 */
package app.download;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;

import com.ralrorel.app.view.FlowTextView.FlowTextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import jp.belralin.dxviewer.views.ViewerView;
import jp.belralin.dxviewer.views.ViewerState;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import app.ui.DownloadTask;
import app.ui.DownloadHistory;
import app.ui.ContentLoader;
import app.collections.ItemHolder;
import app.config.ScreenConfig;
import prefs.PrefsStore;
import app.prefs.UserAgentUtil;
import app.util.PathBuilder;
import app.auth.ViewUtil;
import file.cache.CacheStore;
import app.io.WrappedInputStream;
import app.model.ArticleInfo;
import app.model.ArticleListResult;
import app.model.RichMediaPicture;
import app.model.PageSize;
import app.model.RichMediaInfo;
import messages.MessageHolder;
import flow.LinkItem;
import flow.TextItem;
import data.TileSpec;

public final class ArticleDownloader implements DownloadTask {
    /**
     * Its type depends on the constructor and the phase: a list of link items for the view
     * constructor, an int array for the tile constructor, and the server root URL string while run
     * executes.
     */
    public Serializable values;
    /**
     * During run, counts the tiles and thumbnails released (not pictures or XML). That total is
     * later subtracted from the download history progress. The tile constructor sets it to the
     * number of sizes instead.
     */
    public int count;
    /**
     * A map for the view constructor, the fallback tile spec for the tile constructor, and the
     * edition list XML URL during run, which is released last.
     */
    public Object lookup;
    /**
     * A view or a spec array when constructed; execute and onException cast it to MessageHolder.
     */
    public Object owner;
    /**
     * The paint pool, the cancel flag or the size array; run casts it to AtomicBoolean, which only
     * the String constructor stores.
     */
    public final Object holder;
    /**
     * The edition id string for deletion, or the tile table for the tile constructor.
     */
    public Object id;
    // told when the deletion of the edition (the String constructor) is done
    public Runnable callback;

    /**
     * Sets the object up for createItem: links are collected in values, and styled paints are
     * taken from the pool in holder.
     */
    public ArticleDownloader(FlowTextView view, ItemHolder paintPool) {
        values = new ArrayList<>();
        count = 0;
        lookup = new HashMap<>();
        this.owner = view;
        holder = paintPool;
    }

    @Override
    public void execute() {
        MessageHolder message = (MessageHolder) this.owner;
        if (message != null) {
            Object lock;
            lock = ((ViewerView) message.target).mLock;
            synchronized (lock) {
                ViewerView viewer = (ViewerView) message.target;
                if (!viewer.mIsDestroyed) {
                    viewer.mViewState = ViewerState.STATE_DELETE_FINISH;
                    viewer.mIsLoading = false;
                    viewer.mMessage = "";
                    viewer.mFullPageList = null;
                    viewer.releasePages();
                    ViewerView current = (ViewerView) message.target;
                    current.mViewState = ViewerState.STATE_INIT;
                    current.startProductDownload(true);
                }
            }
        }
    }

    /**
     * Returns null when the edition has no cached copy of url, or when opening it throws
     * FileNotFoundException. Otherwise it SAX-parses the copy with handler and returns
     * handler.getResult(). Other IO and parser exceptions propagate, and the stream is closed in
     * the finally block even then.
     */
    public Object parseXml(String url, ParsedResultHandler handler) throws IOException, ParserConfigurationException, SAXException {
        try {
            InputStream stream = CacheStore.openCached((String) this.id, url);
            if (stream == null) {
                return null;
            }
            try {
                WrappedInputStream wrapped = new WrappedInputStream(stream, 1);
                InputSource source = new InputSource(wrapped);
                XMLReader xmlReader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
                try {
                    // Turns off external entity loading so parsing reads only the cached stream.
                    xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (SAXException ignored) {
                    // the parser does not offer these features
                }
                xmlReader.setContentHandler(handler);
                xmlReader.parse(source);
                return handler.getResult();
            } finally {
                stream.close();
            }
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    /**
     * Picks the item type from the span's class. A URLSpan becomes a LinkItem in the link color
     * and is added to values. A StyleSpan gets its own paint. Any other span shares the view's
     * default paint.
     */
    public TextItem createItem(Object span, String text, int start, int end) {
        boolean isLink = span instanceof URLSpan;
        FlowTextView view = (FlowTextView) this.owner;
        if (isLink) {
            URLSpan urlSpan = (URLSpan) span;
            LinkItem link = new LinkItem(text, start, end, view.linkColor, urlSpan.getURL());
            ((ArrayList) values).add(link);
            return link;
        }
        if (span instanceof StyleSpan) {
            StyleSpan styleSpan = (StyleSpan) span;
            ArrayList paints = ((ItemHolder) holder).items;
            TextPaint paint;
            // Reuses the first pooled paint when one exists; otherwise it creates a new one with
            // flag 1, which is Paint.ANTI_ALIAS_FLAG.
            if (paints.size() > 0) {
                paint = (TextPaint) paints.remove(0);
            } else {
                paint = new TextPaint(1);
            }
            // Typeface, size and color are set first because a reused paint may still carry an
            // earlier item's settings; the span then applies its style on top.
            paint.setTypeface(Typeface.defaultFromStyle(styleSpan.getStyle()));
            paint.setTextSize(view.textSize);
            paint.setColor(view.textColor);
            styleSpan.updateDrawState(paint);
            styleSpan.updateMeasureState(paint);
            TextItem item = new TextItem(text, paint);
            item.styled = true;
            return item;
        }
        return new TextItem(text, view.defaultPaint);
    }

    @Override
    public void onException(Exception e) {
        MessageHolder message = (MessageHolder) this.owner;
        if (message != null) {
            ViewerView.showPageLoadError((ViewerView) message.target);
        }
    }

    @Override
    public void run() throws IOException, ParserConfigurationException, SAXException {
        // Shared by all tile loops and reset to 0 after each row, level and page, so every row
        // starts at column 0.
        int column = 0;
        values = PrefsStore.prefs.getString("ServerRootURL", "");
        StringBuilder builder = new StringBuilder().append((String) values);
        String id = (String) this.id;
        // For id "e1", the list URL is the root followed by "e1.xml"; no separator is added.
        this.lookup = PathBuilder.appendTwo(builder, id, ".xml");
        EditionParser listHandler = new EditionParser(0);
        ArticleListResult list = (ArticleListResult) parseXml((String) this.lookup, listHandler);
        // With no cached list, it returns before any deletion or history change.
        if (list == null) {
            return;
        }
        // Pages are processed from the last index down to 0; the loop also stops as soon as the
        // flag is set.
        int pageIndex = list.pages.size() - 1;
        AtomicBoolean cancelled;
        while (true) {
            cancelled = (AtomicBoolean) holder;
            if (pageIndex < 0 || cancelled.get()) {
                break;
            }
            PageSize page = (PageSize) list.pages.get(pageIndex);
            String pageXmlUrl = (String) values + "/" + page.xmlLocation;
            ArticleInfo info = (ArticleInfo) parseXml(pageXmlUrl, new ArticleXmlHandler());
            if (info != null) {
                String directory = (String) values + "/" + info.directory;
                int level = 0;
                // tiles of levels 1 and 3; level 2 is not cached
                while (level < 3 && !cancelled.get()) {
                    if (level != 1) {
                        // Each level is a square grid: level 0 has 1 tile and level 2 has 4x4 =
                        // 16. With the thumbnail, a full page adds 18 to count.
                        int size = 1 << level;
                        int row = 0;
                        rows: while (row < size) {
                            for (; column < size; column++) {
                                if (cancelled.get()) {
                                    break rows;
                                }
                                this.count++;
                                // The name puts the column before the row: level 2, column 3, row
                                // 1 and file type jpg give directory + "/lv3_3_1.jpg".
                                CacheStore.releaseFileSize(id,
                                        PathBuilder.newBuilderWith(directory, "/lv").append(Integer.toString(level + 1)).append("_")
                                        .append(Integer.toString(column)).append("_").append(Integer.toString(row))
                                        .append(".").append(info.fileType).toString());
                            }
                            row++;
                            column = 0;
                        }
                    }
                    level++;
                    column = 0;
                }
                // Pictures are released without adding to count.
                for (RichMediaInfo media : (ArrayList<RichMediaInfo>) info.richMedias) {
                    if (cancelled.get()) {
                        break;
                    }
                    for (RichMediaPicture picture : (ArrayList<RichMediaPicture>) media.pictures) {
                        String pictureUrl = (String) values + "/" + picture.fileUrl;
                        CacheStore.releaseFileSize(id, pictureUrl);
                    }
                }
                if (!cancelled.get()) {
                    this.count++;
                    CacheStore.releaseFileSize(id, (String) values + "/" + page.thumbnailUrl);
                }
                if (!cancelled.get()) {
                    CacheStore.releaseFileSize(id, pageXmlUrl);
                }
            }
            pageIndex--;
            column = 0;
        }
        if (!cancelled.get()) {
            String[] parts = ((String) values).split("/");
            String folder = PrefsStore.keyToPath(id);
            String richMediaUrl = PathBuilder.appendThree(new StringBuilder().append(parts[0]).append("//").append(parts[2]).append("/").append(parts[3])
                    .append("/richmedia/"), parts[5], "/", folder);
            CacheStore.releaseFileSize(id, richMediaUrl);
        }
        if (!cancelled.get()) {
            CacheStore.releaseFileSize(id, (String) this.lookup);
        }
        // The edition folder path is ViewUtil.defaultText, "/", ViewUtil.nullText, a separator,
        // then the file name for the id.
        String cachePath = ViewUtil.nullText + File.separator + PrefsStore.toFileName(id);
        if (cachePath != null && new File(PathBuilder.appendThree(new StringBuilder(), ViewUtil.defaultText, "/", cachePath)).exists()) {
            File root = new File(PathBuilder.appendThree(new StringBuilder(), ViewUtil.defaultText, "/", cachePath));
            ArrayList pending = new ArrayList<>();
            pending.add(0, root);
            // children are deleted first; a directory is queued again after them
            while (!pending.isEmpty() && !cancelled.get()) {
                File file = (File) pending.remove(0);
                if (file.isDirectory() && !cancelled.get()) {
                    // Trace: a root holding file f and an empty directory d (listed f, d) leaves
                    // pending as [d, f, root]. d and f are deleted, and root, now empty, is
                    // deleted on its second visit.
                    File[] files = file.listFiles();
                    if (files.length == 0) {
                        file.delete();
                        continue;
                    }
                    if (!cancelled.get()) {
                        for (File child : files) {
                            pending.add(0, child);
                        }
                        pending.add(pending.size(), file);
                    }
                    continue;
                }
                if (!cancelled.get()) {
                    file.delete();
                }
            }
        }
        // The released total is subtracted from the stored progress, and the entry is dropped once
        // nothing would remain. Progress 50 with count 18 leaves 32; progress 18 removes the
        // entry.
        DownloadHistory history = DownloadHistory.load();
        int progress = history.getProgress();
        int downloaded = this.count;
        if (progress - downloaded <= 0) {
            history.removeCurrentEntry();
        } else {
            history.reduceProgress(downloaded);
        }
        history.removeInvalidEntries();
        history.save();
        ContentLoader loader = ContentLoader.loadHistory();
        // Drops the edition from the content history list if it appears there.
        int index = loader.indexOfHistory(id);
        if (index != -1) {
            ((LinkedList) loader.service).remove(index);
        }
        loader.saveHistory();
        DownloadHistory currentHistory = DownloadHistory.load();
        boolean landscape = ScreenConfig.isLandscape;
        currentHistory.removeCurrentEntry();
        // Each key is suffixed with the device id, so only this device's stored values are
        // removed.
        PrefsStore.removeKey("revision_last_modified" + ScreenConfig.deviceId);
        PrefsStore.removeKey("revision" + ScreenConfig.deviceId);
        PrefsStore.removeKey("root_last_modified" + ScreenConfig.deviceId);
        PrefsStore.removeKey("article_download_timeout" + ScreenConfig.deviceId);
        PrefsStore.removeKey("richmedia_download_timeout" + ScreenConfig.deviceId);
        PrefsStore.removeKey("richmedia_parse_exception" + ScreenConfig.deviceId);
        PrefsStore.removeKey("article_download_404" + ScreenConfig.deviceId);
        PrefsStore.removeKey("toolbox_screen_x" + ScreenConfig.deviceId);
        PrefsStore.removeKey("toolbox_screen_y" + ScreenConfig.deviceId);
    }

    /**
     * Creates the deletion task: the cancel flag starts false and nothing is collected in values
     * until run sets it to the server root.
     */
    public ArticleDownloader(String id) {
        count = 0;
        holder = new AtomicBoolean(false);
        this.id = id;
    }

    /**
     * Stores the tile tables in the general-purpose fields; count holds the number of entries in
     * sizes.
     */
    public ArticleDownloader(int[] sizes, TileSpec[] specs, int[] offsets, int[][][] table, TileSpec fallback) {
        holder = sizes;
        this.owner = specs;
        this.id = table;
        this.values = offsets;
        this.lookup = fallback;
        count = sizes.length;
    }
}
