/*
 * Shows one page of a tiled page viewer and hit-tests taps against the article regions placed on
 * it. The constructor queues a download of the page metadata. Once pageData is set, release()
 * either requests tile bitmaps or first loads the article list. requestTile() queues
 * TileDownloadTask jobs, and onTileLoaded() stores each arriving bitmap in tiles according to
 * loadState. draw() paints tile level 0 and then level 2 (level 1 is skipped everywhere) and adds
 * a dimmed highlight over the selected article positions in hitLinks. pageData, loadState and the
 * tile bookkeeping are guarded by lock, and the three static dirty flags are shared by all
 * instances to record which page offset (-1, 0 or +1) holds the current selection.
 */
package jp.belralin.dxviewer.views;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import file.cache.CacheStore;
import app.config.ScreenConfig;
import app.download.ArticleListTask;
import app.download.TileDownloadTask;
import app.download.PageDownloadTask;
import app.util.PathBuilder;
import layout.LayoutUtils;
import marker.MarkerList;
import app.model.ArticleArea;
import app.model.ArticleIndex;
import app.model.ArticleInfo;
import app.model.ArticlePositions;
import app.model.DialogUtil;
import app.model.HitResult;
import model.PageMarker;
import app.model.PageSize;
import app.ui.TaskQueue;
import app.viewer.ViewerFragment;
import text.StringBuilderUtil;
import app.sync.ViewerCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class SinglePageView implements PageView {

    /**
     * View that receives redraw requests and supplies the page-mode flags and the current index
     * used for the cacheTable lookups.
     */
    public final ViewerView viewer;
    public final String baseUrl;
    /**
     * Stays null until the page metadata has loaded; most methods treat null as "not loaded yet"
     * and return early or report nothing.
     */
    public ArticleInfo pageData;
    /**
     * Flattened list of ArticlePositions from every article on the page, built lazily by
     * buildLinkList() and trimmed by pruneLinks().
     */
    public ArrayList links;
    /**
     * Positions whose name matches the selected key, refilled by selectLinksByKey(); drawPage()
     * outlines exactly these, and a null value means nothing is selected.
     */
    public ArrayList hitLinks;
    /**
     * Directory prefix that tile file names are appended to, as in requestTile() and
     * hasSearchResult().
     */
    public String pageBasePath;
    public final int pageIndex;
    /**
     * Indexed as [level][row * (1 << level) + col], so level 0 has one slot and level 2 has four;
     * level 1 is never read or written by the loops here.
     */
    public Bitmap[][] tiles;
    /**
     * Wraps the page metadata request, and its request field is reused by invalidate() and
     * release() to reprioritise that same task.
     */
    public final ViewerCallback tileLoaderHolder;
    public ViewerCallback articleLoader;
    /**
     * Mask bitmap drawn in step with tileBitmap in drawPage(), and reused only when both bitmaps
     * exist at the requested size.
     */
    public Bitmap secondaryBitmap;
    public final PageSize source;
    /**
     * Page-to-viewport scale: findLinkIndex() and hasLinkAt() divide by it, and
     * computeSelectionBounds() multiplies by it.
     */
    public float scaleY;
    public boolean loaded;
    public boolean rendered;
    /**
     * Long.MAX_VALUE means no refresh is scheduled, because hasLinkAt() calls touch() only when
     * the current time is greater than nextTouchTime.
     */
    public long lastTouchTime;
    public long nextTouchTime;
    public boolean noLinks;
    public MarkerList viewerFragment;
    /**
     * Shared by every page: each selection path clears all three and then sets the one for its
     * offset, so drawPage() on the other pages can tell that the selection lives elsewhere.
     */
    public static boolean dirtyZero;
    public static boolean dirtyMinus;
    public static boolean dirtyPlus;
    /**
     * 0 means inactive (tiles are dropped on arrival), 1 means active (set by release()), and 2
     * keeps only the base level; see onTileLoaded().
     */
    public int loadState;
    /**
     * Guards pageData, loadState and the tile arrays against the download callbacks.
     */
    public final Object lock;
    public final float pageWidth;
    public final float pageHeight;
    public final String cacheKey;
    public final Rect srcRect;
    public final Rect dstRect;
    public final Paint strokePaint;
    public final Paint clearPaint;
    public final Paint highlightPaint;
    public final Paint dimPaint;
    public final Paint hitPaint;
    public final RectF hitRect;
    public final ArrayList tileTasks;
    public final ScreenConfig settings;
    public boolean pendingFlag;
    public final String id;
    public float scaleX;
    public final ViewerMarker listener;
    public final ArticleInfo fallbackPage;
    public Bitmap tileBitmap;
    public final ReaderMarker owner;

    public SinglePageView(String sourcePath, PageSize source, ArticleInfo fallback, int pageIndex, String id,
                    ViewerMarker listener, ReaderMarker owner, float pageWidth, float pageHeight, ViewerView viewer) {
        this.pendingFlag = false;
        this.tileTasks = new ArrayList();
        this.loadState = 0;
        this.loaded = false;
        this.lock = new Object();
        this.hitRect = new RectF();
        this.srcRect = new Rect();
        this.dstRect = new Rect();
        this.lastTouchTime = Long.MAX_VALUE;
        this.nextTouchTime = Long.MAX_VALUE;
        this.settings = ScreenConfig.instance;
        this.strokePaint = new Paint();
        this.clearPaint = new Paint();
        this.hitPaint = new Paint();
        this.dimPaint = new Paint();
        this.highlightPaint = new Paint();
        this.rendered = false;
        this.noLinks = false;
        this.viewerFragment = new MarkerList();
        this.baseUrl = sourcePath;
        this.pageIndex = pageIndex;
        this.source = source;
        // Cache key of the page metadata, made from the source path plus the page's XML location;
        // hasSearchResult() checks it with CacheStore.
        this.cacheKey = StringBuilderUtil.create(sourcePath).append(source.xmlLocation).toString();
        this.id = id;
        this.fallbackPage = fallback;
        this.listener = listener;
        // Takes the fallback page's directory, swaps its id for this source's id, and joins the
        // result to the base path; for example, directory "p/A1/" with ids A1 to B1 becomes
        // "p/B1/".
        this.pageBasePath = LayoutUtils.combine(sourcePath, fallback.directory.replace(fallback.id, source.id));
        this.owner = owner;
        this.pageWidth = pageWidth;
        this.pageHeight = pageHeight;
        this.viewer = viewer;

        // Starts the metadata download right away; loadState was set to 0 above, so the queue
        // priority here is always 60.
        PageDownloadTask loaderTask = new PageDownloadTask(id, this.cacheKey);
        // Tag 3 marks this callback as the page-metadata loader, and the article loader uses tag
        // 2.
        this.tileLoaderHolder = new ViewerCallback(this, 3);
        this.tileLoaderHolder.request = loaderTask;
        loaderTask.addListener(this.tileLoaderHolder);
        TaskQueue.instance.add(loaderTask, this.loadState == 1 ? 100 : 60);
    }

    /**
     * Records the touch and schedules the next refresh columnCount seconds plus half a second per
     * extra column later; with columnCount 2 that is 2000 + 500 = 2500 ms after the timestamp.
     */
    public void touch(long timestamp) {
        this.lastTouchTime = timestamp;
        int columnCount = this.settings.columnCount;
        this.nextTouchTime = columnCount * 1000L + timestamp + (columnCount - 1) * 500L;
        this.viewer.postRedraw(timestamp);
    }

    @Override
    public boolean isDoublePage() {
        return false;
    }

    @Override
    public boolean isSelected() {
        return false;
    }

    @Override
    public boolean isReady() {
        // Ready means the page metadata has arrived, the same test that isZoomed() makes under the
        // lock.
        return this.isZoomed();
    }

    @Override
    public void setVisible(boolean visible) {
    }

    /**
     * Deactivates the page: it stops the touch refresh, and if the page was active it cancels tile
     * downloads and frees the tiles, or, before metadata exists, drops the pending metadata
     * request back to priority 60.
     */
    @Override
    public void invalidate() {
        synchronized (this.lock) {
            this.lastTouchTime = Long.MAX_VALUE;
            this.nextTouchTime = Long.MAX_VALUE;
            if (this.loadState != 0) {
                this.loadState = 0;
                if (this.pageData != null) {
                    clearTasks();
                    recycleTiles();
                } else {
                    TaskQueue.instance.setPriority((PageDownloadTask) this.tileLoaderHolder.request, 60);
                }
            }
        }
    }

    @Override
    public void clearDirtyFlags() {
        dirtyPlus = false;
        dirtyMinus = false;
        dirtyZero = false;
    }

    /**
     * Activates the page (loadState 1). Without metadata it pushes the metadata request to
     * priority 100, re-queuing it if it has left the queue; with metadata it requests tiles or
     * first fetches the article list.
     */
    @Override
    public void release() {
        synchronized (this.lock) {
            this.loadState = 1;
            if (this.pageData == null) {
                TaskQueue queue = TaskQueue.instance;
                if (queue.contains((PageDownloadTask) this.tileLoaderHolder.request)) {
                    queue.setPriority((PageDownloadTask) this.tileLoaderHolder.request, 100);
                    return;
                }
                queue.add((PageDownloadTask) this.tileLoaderHolder.request, 100);
                return;
            }
            // Tiles are fetched directly when the article index is already known, or when the
            // settings, the noLinks flag or read-only mode mean no article list is needed first.
            if (this.pageData.articleIndex != null || this.settings.isDirty || this.noLinks
                    || ScreenConfig.instance.isReadOnly) {
                // loaded is set by release2(), so a torn-down page asks for no more tiles.
                if (!this.loaded) {
                    // Level 0 is one tile at priority 80, and level 2 is a 2x2 grid of four tiles
                    // at priority 78; level 1 is skipped.
                    for (int level = 0; level < 3; level++) {
                        if (level != 1) {
                            int tilesPerSide = 1 << level;
                            int priority = 80 - level;
                            for (int y = 0; y < tilesPerSide; y++) {
                                for (int x = 0; x < tilesPerSide; x++) {
                                    requestTile(level, y, x, priority);
                                }
                            }
                        }
                    }
                }
            } else {
                // Under language "S02" with the queue enabled, the article number comes from the
                // download queue indexed by this page, or from the primary style's page number
                // when the queue is null or empty.
                if (ScreenConfig.currentLanguage.equals("S02")) {
                    if (!ViewerFragment.disableQueue) {
                        ArrayList queue = ScreenConfig.downloadQueue;
                        if (queue == null || queue.size() == 0) {
                            this.loadArticle(ScreenConfig.primaryStyle.pageNumber);
                            return;
                        }

                        // Needs the queue to hold at least pageIndex + 1 entries, or get() throws
                        // IndexOutOfBoundsException.
                        this.loadArticle(((Integer) queue.get(this.pageIndex)).intValue());
                        return;
                    }
                }

                // Article list files are numbered from 1, so page index 0 loads article 1.
                this.loadArticle(this.pageIndex + 1);
            }
        }
    }

    /**
     * Permanent teardown: it cancels and unqueues both the metadata and the article-list requests,
     * sets loaded so that release() no longer requests tiles, and frees any tiles.
     */
    public void release2() {
        synchronized (this.lock) {
            if (this.tileLoaderHolder != null) {
                PageDownloadTask configRequest = (PageDownloadTask) this.tileLoaderHolder.request;
                if (configRequest != null) {
                    configRequest.cancel();
                    TaskQueue.instance.remove((PageDownloadTask) this.tileLoaderHolder.request);
                    this.tileLoaderHolder.request = null;
                }
            }

            if (this.articleLoader != null) {
                ArticleListTask articleTask = (ArticleListTask) this.articleLoader.request;
                if (articleTask != null) {
                    articleTask.cancel();
                    TaskQueue.instance.remove((ArticleListTask) this.articleLoader.request);
                    this.articleLoader.request = null;
                }
            }

            this.loaded = true;
            if (this.pageData != null) {
                clearTasks();
                recycleTiles();
            }
        }
    }

    @Override
    public boolean isPageVisible(int pageIndex) {
        return this.pageIndex == pageIndex;
    }

    /**
     * The lock keeps the read of pageData consistent with the download callbacks that set it.
     */
    @Override
    public boolean isZoomed() {
        synchronized (this.lock) {
            if (this.pageData != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Classifies a tap: type 0 when the page has no links and noLinks is set, type 2 when the
     * tapped position names an article cached for the current spread, and type 1 otherwise; it
     * never changes the selection or the dirty flags.
     */
    @Override
    public HitResult getLinkAt(Rect viewport, RectF target, float x, float y) {
        HitResult result = new HitResult();
        RectF p = new RectF();
        RectF r = new RectF();
        if (target.contains(x, y)) {
            result.inside = true;
        }

        // Rebuilds the list if it is missing or empty, and prunes it to cached articles on every
        // call.
        if (this.links == null || this.links.size() == 0) {
            this.buildLinkList();
        }

        this.pruneLinks();
        if ((this.links == null || this.links.size() == 0) && this.noLinks) {
            result.type = 0;
        } else {
            int idx = this.findLinkIndex(target, viewport, this.links, x, y);
            if (idx != -1) {
                String link = ((ArticlePositions) this.links.get(idx)).name;
                ArticleArea matchedArticle = null;
                // In single-page modes the cacheTable key is the current index; in spread mode the
                // following index (current + 1) is checked.
                if (this.viewer.mIsSinglePage || this.viewer.mIsSinglePageMode) {
                    if (ScreenConfig.cacheTable.size() > 0 && ScreenConfig.cacheTable.containsKey(this.viewer.getCurrentIndex())) {
                        ArrayList pageArticles = (ArrayList) ScreenConfig.cacheTable.get(this.viewer.getCurrentIndex());
                        for (int k = 0; k < pageArticles.size(); ++k) {
                            if (link.equals(((ArticleArea) pageArticles.get(k)).id)) {
                                matchedArticle = (ArticleArea) pageArticles.get(k);
                                break;
                            }
                        }
                    }
                } else if (ScreenConfig.cacheTable.size() > 0 && ScreenConfig.cacheTable.containsKey(this.viewer.getCurrentIndex() + 1)) {
                    ArrayList oneBasedCache = (ArrayList) ScreenConfig.cacheTable.get(this.viewer.getCurrentIndex() + 1);
                    for (int k = 0; k < oneBasedCache.size(); ++k) {
                        if (link.equals(((ArticleArea) oneBasedCache.get(k)).id)) {
                            matchedArticle = (ArticleArea) oneBasedCache.get(k);
                            break;
                        }
                    }
                }

                if (matchedArticle != null) {
                    // r and p are still empty here, so the result carries zero-size bounds and
                    // only the type, the name and the page matter.
                    fillResult(result, 2, link, this.pageIndex, r, p);
                    return result;
                }
            }

            result.type = 1;
        }

        return result;
    }

    /**
     * Offset-aware hit test that also selects: a tap on a link selects every position with that
     * name, records its bounds and marks this offset as holding the selection; a miss gives type
     * 1, and a page without an article index gives type 0.
     */
    @Override
    public HitResult getLinkAt(Rect viewport, RectF target, float x, float y, int offset) {
        HitResult result = new HitResult();
        if (target.contains(x, y)) {
            result.inside = true;
        }

        RectF p = new RectF();
        RectF r = new RectF();
        boolean dirty = false;
        // -1 reads dirtyMinus, 0 reads dirtyZero, and any other value, including +1, reads
        // dirtyPlus.
        if (offset == 0) {
            dirty = dirtyZero;
        } else if (offset == -1) {
            dirty = dirtyMinus;
        } else {
            dirty = dirtyPlus;
        }

        // The paints must be configured before drawPage() uses them to render the selection.
        this.initPaints();
        if (this.pageData != null && this.pageData.articleIndex != null && this.pageData.articleIndex.articles != null) {
            if (this.links == null) {
                this.buildLinkList();
            }

            int i;
            if (this.links != null) {
                i = this.links.size();
            }

            this.pruneLinks();
            // pruneLinks() can empty the list when none of its names is cached, and that counts as
            // having no links.
            if (this.links.size() == 0) {
                result.type = 0;
                return result;
            }

            // This page already holds the selection, so a tap is checked against the current
            // selection before a new link is picked.
            if (dirty) {
                if (this.hitLinks == null) {
                    // A flag without a selection list is stale, so every flag is cleared and the
                    // tap is reported as a miss.
                    clearDirtyFlags();
                    result.type = 1;
                    return result;
                }

                i = this.findLinkIndex(target, viewport, this.hitLinks, x, y);
                if (i != -1 && i < this.hitLinks.size()) {
                    fillResult(result, 3, ((ArticlePositions) this.hitLinks.get(0)).name, this.pageIndex, (RectF) null, (RectF) null);
                }

                i = this.findLinkIndex(target, viewport, this.links, x, y);
                if (i != -1) {
                    String linkKey = ((ArticlePositions) this.links.get(i)).name;
                    this.selectLinksByKey(linkKey, this.links);
                    // selectLinksByKey() with a name taken from links always matches at least that
                    // entry, which keeps computeSelectionBounds() from reading an empty list.
                    computeSelectionBounds(this.scaleX, this.scaleY, target, viewport, r, this.hitLinks, p);
                    fillResult(result, 2, linkKey, this.pageIndex, r, p);
                    return result;
                }

                result.type = 1;
                return result;
            }

            i = this.findLinkIndex(target, viewport, this.links, x, y);
            if (i == -1) {
                result.type = 1;
                return result;
            }

            String linkKey = ((ArticlePositions) this.links.get(i)).name;
            this.selectLinksByKey(linkKey, this.links);
            computeSelectionBounds(this.scaleX, this.scaleY, target, viewport, r, this.hitLinks, p);
            // All three flags are cleared and only this offset's flag is set, so the other pages
            // drop their highlight on their next drawPage().
            this.clearDirtyFlags();
            if (offset == 0) {
                dirtyZero = true;
            } else if (offset == -1) {
                dirtyMinus = true;
            } else {
                dirtyPlus = true;
            }

            fillResult(result, 2, linkKey, this.pageIndex, r, p);
        } else {
            result.type = 0;
        }

        return result;
    }

    /**
     * Read-only lookup: it neither prunes nor selects, returns type 3 with the name of the first
     * position under the tap, and otherwise returns an untouched HitResult.
     */
    @Override
    public HitResult findLinkAt(Rect viewport, RectF target, float x, float y) {
        HitResult result = new HitResult();
        if (this.pageData != null && this.pageData.articleIndex != null && this.pageData.articleIndex.articles != null) {
            if (this.pageData.articleIndex.articles.size() == 0) {
                return result;
            } else {
                if (this.links == null) {
                    this.buildLinkList();
                }

                int idx = this.findLinkIndex(target, viewport, this.links, x, y);
                if (idx != -1) {
                    result.type = 3;
                    result.pageIndex = this.pageIndex;
                    result.text = ((ArticlePositions) this.links.get(idx)).name;
                }

                return result;
            }
        } else {
            return result;
        }
    }

    /**
     * Selects every position whose name equals keyword, ignoring case, and on a match fills type 2
     * with the union bounds and marks this offset as the selected page; without a match the
     * HitResult is left as constructed.
     */
    @Override
    public HitResult findText(Rect viewport, RectF target, int offset, String keyword) {
        HitResult result = new HitResult();
        if (this.links == null) {
            this.buildLinkList();
        }

        if (this.links != null) {
            this.links.size();
        }

        this.pruneLinks();
        this.selectLinksByKey(keyword, this.links);
        if (this.hitLinks != null && this.hitLinks.size() > 0) {
            RectF p = new RectF();
            RectF r = new RectF();
            // p receives the page-space union and r the screen-space rectangle, and they are
            // passed to fillResult() in that same order.
            computeSelectionBounds(this.scaleX, this.scaleY, target, viewport, p, this.hitLinks, r);
            fillResult(result, 2, keyword, this.pageIndex, p, r);
            this.initPaints();
            this.clearDirtyFlags();
            if (offset == 0) {
                dirtyZero = true;
            } else if (offset == -1) {
                dirtyMinus = true;
            } else {
                dirtyPlus = true;
            }

            return result;
        } else {
            return result;
        }
    }

    /**
     * Returns false when there is no owner or no metadata yet, and it also restarts the touch
     * refresh once nextTouchTime has passed, so repeated calls keep the page redrawing
     * periodically.
     */
    @Override
    public boolean hasLinkAt(Rect viewport, RectF target, float x, float y) {
        if (this.owner == null) {
            return false;
        } else {
            synchronized (this.lock) {
                if (this.pageData == null) {
                    return false;
                }
            }

            int focusedIndex = -1;
            if (this.hitLinks != null) {
                focusedIndex = this.findLinkIndex(target, viewport, this.hitLinks, x, y);
            }

            if (!this.rendered || this.rendered && focusedIndex != -1) {
                Iterator markers = ((ArrayList) this.viewerFragment.items).iterator();

                while (markers.hasNext()) {
                    PageMarker marker = (PageMarker) markers.next();
                    this.hitRect.set(0.0F, 0.0F, 0.0F, 0.0F);
                    // Maps a screen point into page coordinates: with target left 0 and width 500,
                    // viewport left 100 and width 1000, and scaleX 2, x 250 becomes (0.5 * 1000 +
                    // 100) / 2 = 300.
                    float pageX = (x - target.left) / target.width() * (float) viewport.width() + (float) viewport.left;
                    pageX /= this.scaleX;
                    float pageY = (y - target.top) / target.height()
                            * (float) viewport.height() + (float) viewport.top;
                    pageY /= this.scaleY;
                    this.hitRect.toString();
                    if (this.hitRect.contains(pageX, pageY)) {
                        ((ViewerView) this.owner).handleEvent(null);
                        return true;
                    }
                }
            }

            long now = System.currentTimeMillis();
            if (now > this.nextTouchTime) {
                touch(now);
            }

            return false;
        }
    }

    /**
     * True only when the metadata and the first base tile are both in the cache; the name
     * "lv1_0_0" is the file that requestTile() builds for level 0, row 0, column 0.
     */
    @Override
    public boolean hasSearchResult() {
        if (!CacheStore.isCached(this.id, this.cacheKey)) {
            return false;
        }
        String tilePath;
        synchronized (this.lock) {
            // The file extension comes from the loaded metadata, or from the fallback page before
            // the metadata arrives.
            if (this.pageData != null) {
                tilePath = this.pageBasePath + "lv" + Integer.toString(1) + "_" + Integer.toString(0)
                        + "_" + Integer.toString(0) + "." + this.pageData.fileType;
            } else {
                tilePath = this.pageBasePath + "lv" + Integer.toString(1) + "_" + Integer.toString(0)
                        + "_" + Integer.toString(0) + "." + this.fallbackPage.fileType;
            }
        }
        return CacheStore.isCached(this.id, tilePath);
    }

    @Override
    public int getPageCount() {
        // Four times the metadata's basePixelHeight, or 1 before the metadata is loaded.
        return this.pageData != null ? this.pageData.basePixelHeight * 4 : 1;
    }

    @Override
    public int getIndex() {
        return this.pageIndex;
    }

    @Override
    public int getHeight() {
        // Four times basePixelWidth, or 1 before load, matching the factor of 4 that
        // drawTileLevel() uses between the coarse level and the detail level.
        return this.pageData != null ? this.pageData.basePixelWidth * 4 : 1;
    }

    /**
     * Paints under the lock: the coarse level-0 tile first, then level 2 over it only when the
     * paint is fully opaque, then markers and the selection overlay; rendered is reset so that
     * only the overlay steps can set it again.
     */
    @Override
    public void draw(Canvas canvas, RectF target, Rect viewport,
                     Paint paint, float scaleX, float scaleY, int offset) {
        synchronized (this.lock) {
            if (this.pageData == null) {
                return;
            }

            this.rendered = false;
            Bitmap baseTile = this.tiles[0][0];
            if (baseTile != null && !baseTile.isRecycled()) {
                this.drawTileLevel(0, canvas, target, viewport, paint);
            }

            if (paint.getAlpha() == 255) {
                this.drawTileLevel(2, canvas, target, viewport, paint);
            }

            this.drawOverlay(canvas, target, viewport, paint);
            this.drawPage(canvas, target, viewport, scaleX, scaleY, offset);
        }
    }

    @Override
    public SinglePageView getPageLayer(boolean layered) {
        return this;
    }

    /**
     * Keeps the caller's paint colour and style so they can be restored after any marker drawing.
     */
    public void drawOverlay(Canvas canvas, RectF target, Rect viewport, Paint paint) {
        String placeholder = this.pageData.id;
        int markerCount = ((ArrayList) this.viewerFragment.items).size();
        if (markerCount == 0) {
            this.viewerFragment = new MarkerList();
        }

        Iterator markers = ((ArrayList) this.viewerFragment.items).iterator();
        int color = paint.getColor();
        Paint.Style style = paint.getStyle();
        new RectF(viewport);
        target.width();
        viewport.width();
        target.height();
        viewport.height();
        if (markers.hasNext()) {
            if (((PageMarker) markers.next()).isEnabled()) {
                HashMap markerMap = this.viewer.mFragment.pageStates;
                throw null;
            }
            throw null;
        }

        paint.setColor(color);
        paint.setStyle(style);
    }

    /**
     * Draws the selection overlay for page state -1, 0 or +1. When this page's dirty flag is set
     * it dims the page and cuts out the selected positions; when it is not set it drops hitLinks,
     * and a side page whose opposite side holds the selection is dimmed completely.
     */
    public void drawPage(Canvas canvas, RectF target, Rect viewPort, float x, float y, int pageState) {
        this.tileBitmap = null;
        Canvas dimCanvas = new Canvas();
        Canvas maskCanvas = new Canvas();
        // A zero width or height cannot produce a bitmap, so the flags are cleared and nothing is
        // drawn.
        if (x == 0.0F || y == 0.0F) {
            this.clearDirtyFlags();
            return;
        }

        if (this.links == null || this.links.size() == 0) {
            if (pageState == -1 || pageState == 1) {
                // A bitmap of the same size is erased and reused instead of being allocated again.
                if (this.tileBitmap != null && this.tileBitmap.getWidth() == x && this.tileBitmap.getHeight() == y) {
                    this.tileBitmap.eraseColor(0);
                } else {
                    this.tileBitmap = createBitmap(x, y);
                }
            }

            if (this.rendered || dirtyMinus || dirtyPlus) {
                this.drawDimmedBackdrop(this.tileBitmap, dimCanvas, target);
            } else {
                ArticleIndex articleIndex = this.pageData.articleIndex;
                if (articleIndex == null) {
                    return;
                }
                if (articleIndex.articles.size() == 0) {
                    return;
                }
            }
        }

        // The left-hand page keeps its highlight only when dirtyMinus is set; then the other two
        // flags are cleared so only this page stays marked.
        if (pageState == -1) {
            if (!dirtyMinus) {
                if (this.hitLinks != null) {
                    this.hitLinks = null;
                }

                if (dirtyPlus) {
                    if (this.tileBitmap != null && this.tileBitmap.getWidth() == x && this.tileBitmap.getHeight() == y) {
                        this.tileBitmap.eraseColor(0);
                    } else {
                        this.tileBitmap = createBitmap(x, y);
                    }

                    this.drawDimmedBackdrop(this.tileBitmap, dimCanvas, target);
                    canvas.drawBitmap(this.tileBitmap, 0.0F, 0.0F, (Paint) null);
                } else {
                    this.clearDirtyFlags();
                }
                return;
            }
            dirtyPlus = false;
            dirtyZero = false;
        } else if (pageState == 0) {
            // The middle page draws only when dirtyZero is set; otherwise every flag is cleared
            // and the page shows no selection.
            if (!dirtyZero) {
                this.clearDirtyFlags();
                if (this.hitLinks != null) {
                    this.hitLinks = null;
                }

                return;
            }
            dirtyMinus = false;
            dirtyPlus = false;
        } else if (pageState == 1) {
            if (!dirtyPlus) {
                if (this.hitLinks != null) {
                    this.hitLinks = null;
                }

                if (dirtyMinus) {
                    if (this.tileBitmap != null && this.tileBitmap.getWidth() == x && this.tileBitmap.getHeight() == y) {
                        this.tileBitmap.eraseColor(0);
                    } else {
                        this.tileBitmap = createBitmap(x, y);
                    }

                    this.drawDimmedBackdrop(this.tileBitmap, dimCanvas, target);
                    canvas.drawBitmap(this.tileBitmap, 0.0F, 0.0F, (Paint) null);
                } else {
                    this.clearDirtyFlags();
                }
                return;
            }
            dirtyMinus = false;
            dirtyZero = false;
        }

        // Nothing is selected, so no overlay is needed.
        if (this.hitLinks == null) {
            return;
        }

        if (this.tileBitmap != null && this.secondaryBitmap != null
                && this.tileBitmap.getWidth() == x && this.tileBitmap.getHeight() == y) {
            this.tileBitmap.eraseColor(0);
            this.secondaryBitmap.eraseColor(0);
        } else {
            this.tileBitmap = createBitmap(x, y);
            this.secondaryBitmap = createBitmap(x, y);
        }

        // tileBitmap gets the dim layer and secondaryBitmap a white mask over the target;
        // drawLinkOutlines() then erases the selected shapes from both through clearPaint, leaving
        // holes where the article shows through.
        this.drawDimmedBackdrop(this.tileBitmap, dimCanvas, target);
        Bitmap maskBitmap = this.secondaryBitmap;
        this.rendered = true;
        maskCanvas.setBitmap(maskBitmap);
        Paint maskPaint = this.highlightPaint;
        maskPaint.setColor(-1);
        maskCanvas.drawRect(target, maskPaint);
        this.drawLinkOutlines(dimCanvas, target, viewPort);
        this.drawLinkOutlines(maskCanvas, target, viewPort);
        if (this.tileBitmap != null) {
            canvas.drawBitmap(this.tileBitmap, 0.0F, 0.0F, (Paint) null);
            maskCanvas.drawBitmap(this.secondaryBitmap, 0.0F, 0.0F, (Paint) null);
        }

    }

    /**
     * Level 1 is refused with false. Before metadata, or before the article index when the
     * settings are not dirty, the request is only noted in pendingFlag; otherwise the priority is
     * 50 - level when inactive or 90 - level when active, so level 2 on an active page gets 88.
     */
    public boolean tryRequestTile(int level, int row, int col) {
        if (level == 1) {
            return false;
        } else {
            synchronized (this.lock) {
                if (this.pageData == null || this.pageData.articleIndex == null && !this.settings.isDirty) {
                    this.pendingFlag = true;
                    return true;
                } else {
                    int priority;
                    if (this.loadState == 0) {
                        priority = 50 - level;
                    } else {
                        priority = 90 - level;
                    }

                    this.requestTile(level, row, col, priority);
                    return true;
                }
            }
        }
    }

    /**
     * Fills rect on the given bitmap with black at alpha 120 (overriding the 127 set in
     * initPaints) and marks the page as rendered.
     */
    public void drawDimmedBackdrop(Bitmap bitmap, Canvas canvas, RectF rect) {
        this.rendered = true;
        canvas.setBitmap(bitmap);
        Paint paint = this.dimPaint;
        paint.setColor(-16777216);
        paint.setAlpha(120);
        canvas.drawRect(rect, paint);
    }

    /**
     * Draws one tile level into target. Level 2 samples the viewport directly and level 0 samples
     * it at a quarter of that (each edge shifted right by 2), so level 0 is the coarse copy.
     */
    public void drawTileLevel(int level, Canvas canvas, RectF target, Rect viewport, Paint paint) {
        if (level == 1) {
            return;
        }
        int tilesPerSide = 1 << level;
        ArticleInfo page = this.pageData;
        int halfTileWidth = page.basePixelWidth >> 1;
        int halfTileHeight = page.basePixelHeight >> 1;
        Rect requested = this.srcRect;
        if (level == 2) {
            requested.set(viewport);
        } else {
            requested.set(viewport.left >> 2, viewport.top >> 2, viewport.right >> 2, viewport.bottom >> 2);
        }

        RectF destination = new RectF();
        destination.left = target.left;
        destination.top = target.top;
        float xScale = target.width() / (float) requested.width();
        float yScale = target.height() / (float) requested.height();
        boolean anyDrawn = false;

        for (int row = 0; row < tilesPerSide; ++row) {
            boolean rowHeightSet = false;

            for (int col = 0; col < tilesPerSide; ++col) {
                ArticleInfo info = this.pageData;
                int tileWidth = info.basePixelWidth;
                int tileHeight = info.basePixelHeight;
                Rect tile = this.dstRect;
                // Tiles sit on a grid of basePixelWidth by basePixelHeight cells; shiftX and
                // shiftY work out to the cell's origin, so subtracting them turns the clipped rect
                // into coordinates inside that tile's bitmap.
                tile.set(col * tileWidth, row * tileHeight, tileWidth * (col + 1), tileHeight * (row + 1));
                int shiftX = tile.centerX() - halfTileWidth;
                int shiftY = tile.centerY() - halfTileHeight;
                // Tiles outside the requested area are skipped. For example, with cell width 256
                // and a viewport from 100 to 400, column 0 draws source 100..256 and column 1
                // draws source 0..144 of its own bitmap.
                if (tile.intersect(requested)) {
                    tile.left -= shiftX;
                    tile.right -= shiftX;
                    tile.top -= shiftY;
                    tile.bottom -= shiftY;
                    int last = tilesPerSide - 1;
                    // The last column and row snap to the target edge so that rounding in the
                    // scaled widths cannot leave a gap.
                    if (col == last) {
                        destination.right = target.right;
                    } else {
                        destination.right = (float) tile.width() * xScale + destination.left;
                    }

                    // Each row's height is taken from its first visible tile, and every tile in
                    // the row uses the same bottom.
                    if (!rowHeightSet) {
                        if (row == last) {
                            destination.bottom = target.bottom;
                        } else {
                            destination.bottom = (float) tile.height() * yScale + destination.top;
                        }

                        rowHeightSet = true;
                    }

                    if (!anyDrawn) {
                        anyDrawn = true;
                    }

                    Bitmap bitmap = this.tiles[level][row * tilesPerSide + col];
                    if (bitmap != null && !bitmap.isRecycled()) {
                        canvas.drawBitmap(bitmap, tile, destination, paint);
                    }

                    destination.left = destination.right;
                }
            }

            destination.left = target.left;
            // The top moves down only after a row has drawn something, so leading rows outside the
            // viewport do not shift the layout.
            if (anyDrawn) {
                destination.top = destination.bottom;
            }
        }
    }

    /**
     * Builds a new white mask of the given size with the selected positions erased from it; the
     * caller owns the returned bitmap.
     */
    public Bitmap renderHighlightBitmap(Rect viewport, RectF regions, float width, float height) {
        Bitmap bitmap = createBitmap(width, height);
        Canvas canvas = new Canvas();
        this.rendered = true;
        canvas.setBitmap(bitmap);
        Paint paint = this.highlightPaint;
        paint.setColor(-1);
        canvas.drawRect(regions, paint);
        this.drawLinkOutlines(canvas, regions, viewport);
        return bitmap;
    }

    /**
     * Converts each selected position into a screen path using the viewport offset, the
     * target/viewport scale and the page scale. Zero-size paths are skipped; the rest are erased
     * through clearPaint where they meet rect and are always stroked. hitLinks must not be null.
     */
    public void drawLinkOutlines(Canvas canvas, RectF rect, Rect rect2) {
        float xScale = rect.width() / (float) rect2.width();
        float yScale = rect.height() / (float) rect2.height();
        RectF bounds = new RectF();

        for (int i = 0; i < this.hitLinks.size(); ++i) {
            Path path = new Path();
            ArticlePositions position = (ArticlePositions) this.hitLinks.get(i);

            path.set(position.toPath(rect.left, -rect2.left, rect.top, -rect2.top,
                    xScale, yScale, this.scaleX, this.scaleY));
            path.computeBounds(bounds, true);
            // intersect() overwrites bounds, and that is harmless because bounds is recomputed for
            // every path.
            if (!(bounds.width() <= 0.0F) && !(bounds.height() <= 0.0F)) {
                if (bounds.intersect(rect)) {
                    canvas.drawPath(path, this.clearPaint);
                }

                canvas.drawPath(path, this.strokePaint);
            }
        }

    }

    /**
     * Frees the slots of levels 0 and 2, recycling live bitmaps and dropping references to bitmaps
     * that are already recycled.
     */
    public void recycleTiles() {
        for (int level = 0; level < 3; ++level) {
            if (level != 1) {
                int tilesPerSide = 1 << level;

                int index = 0;
                for (int count = tilesPerSide * tilesPerSide; index < count; ++index) {
                    if (this.tiles[level][index] != null && !this.tiles[level][index].isRecycled()) {
                        this.tiles[level][index].recycle();
                        this.tiles[level][index] = null;
                    } else if (this.tiles[level][index] != null) {
                        this.tiles[level][index] = null;
                    }
                }
            }
        }
    }

    /**
     * strokePaint is a nearly transparent anti-aliased black outline (alpha 10); clearPaint uses
     * DST_IN with alpha 0, so whatever it draws becomes transparent in the destination; dimPaint
     * is black at alpha 127.
     */
    public void initPaints() {
        Paint stroke = this.strokePaint;
        stroke.setAntiAlias(true);
        stroke.setStyle(Paint.Style.STROKE);
        stroke.setColor(-16777216);
        stroke.setAlpha(10);
        Paint paint = this.clearPaint;
        PorterDuff.Mode mode = PorterDuff.Mode.DST_IN;
        paint.setXfermode(new PorterDuffXfermode(mode));
        paint.setAntiAlias(true);
        paint.setAlpha(0);
        paint = this.dimPaint;
        paint.setColor(-16777216);
        paint.setAlpha(127);
        this.hitPaint.setColor(-16776961);
    }

    /**
     * Needs pageData to be non-null; without an article index, links is left as it was.
     */
    public void buildLinkList() {
        if (this.pageData.articleIndex != null) {
            this.links = new ArrayList();

            for (int index = 0; index < this.pageData.articleIndex.articles.size(); ++index) {
                this.links.addAll(((ArticleArea) this.pageData.articleIndex.articles.get(index)).positions);
            }
        }

    }

    /**
     * Maps the screen point to page coordinates as hasLinkAt() does and returns the index of the
     * first position containing it, so earlier entries win where positions overlap; it returns -1
     * for a null list or a miss.
     */
    public int findLinkIndex(RectF target, Rect region, ArrayList keys, float x, float y) {
        new PointF();
        PointF point = new PointF();
        point.x = ((x - target.left) / target.width() * (float) region.width() + (float) region.left) / this.scaleX;
        point.y = ((y - target.top) / target.height() * (float) region.height() + (float) region.top) / this.scaleY;
        if (keys == null) {
            return -1;
        } else {
            for (int index = 0; index < keys.size(); ++index) {
                if (((ArticlePositions) keys.get(index)).containsPoint(point.x, point.y)) {
                    return index;
                }
            }

            return -1;
        }
    }

    /**
     * Keeps only the links whose name is an article id cached for the visible page or pages; an
     * empty cacheTable removes every link.
     */
    public void pruneLinks() {
        if (this.links != null) {
            for (int index = 0; index < this.links.size(); ++index) {
                boolean found = false;
                String linkKey = ((ArticlePositions) this.links.get(index)).name;
                if (this.viewer.mIsSinglePage || this.viewer.mIsSinglePageMode) {
                    if (ScreenConfig.cacheTable.size() > 0 && ScreenConfig.cacheTable.containsKey(this.viewer.getCurrentIndex())) {
                        ArrayList cacheList = (ArrayList) ScreenConfig.cacheTable.get(this.viewer.getCurrentIndex());

                        for (int k = 0; k < cacheList.size(); ++k) {
                            if (linkKey.equals(((ArticleArea) cacheList.get(k)).id)) {
                                found = true;
                                break;
                            }
                        }
                    }
                } else if (ScreenConfig.cacheTable.size() > 0) {
                    // the following page is checked first, then the current one
                    if (ScreenConfig.cacheTable.containsKey(this.viewer.getCurrentIndex() + 1)) {
                        ArrayList cacheList = (ArrayList) ScreenConfig.cacheTable.get(this.viewer.getCurrentIndex() + 1);

                        for (int k = 0; k < cacheList.size(); ++k) {
                            if (linkKey.equals(((ArticleArea) cacheList.get(k)).id)) {
                                found = true;
                                break;
                            }
                        }
                    }

                    if (!this.viewer.mIsSinglePageMode && ScreenConfig.cacheTable.size() > 0
                            && ScreenConfig.cacheTable.containsKey(this.viewer.getCurrentIndex())) {
                        ArrayList cacheList = (ArrayList) ScreenConfig.cacheTable.get(this.viewer.getCurrentIndex());
                        int size = cacheList.size();

                        for (int k = 0; k < size; ++k) {
                            if (linkKey.equals(((ArticleArea) cacheList.get(k)).id)) {
                                found = true;
                                break;
                            }
                        }
                    }
                }

                // The index steps back after a removal so that the element shifted into this slot
                // is still checked.
                if (!found) {
                    this.links.remove(index);
                    --index;
                }
            }

        }
    }

    /**
     * Replaces the contents of hitLinks with the entries whose name matches key, ignoring case,
     * and reuses the list object. A null source leaves hitLinks unchanged, and a null key empties
     * it.
     */
    public void selectLinksByKey(String key, ArrayList source) {
        if (source == null) {
            return;
        }
        ArrayList matched = new ArrayList();
        if (key != null) {
            for (int index = 0; index < source.size(); ++index) {
                if (((ArticlePositions) source.get(index)).name.equalsIgnoreCase(key)) {
                    matched.add((ArticlePositions) source.get(index));
                }
            }
        }

        if (this.hitLinks != null) {
            this.hitLinks.clear();
        } else {
            this.hitLinks = new ArrayList();
        }

        this.hitLinks.addAll(matched);
    }

    /**
     * Queues the article-list XML for the given article number under the base URL's articles_xml
     * folder at priority 90. While syncing, the primary style's own page number replaces index for
     * the page that belongs to that style.
     */
    public void loadArticle(int index) {
        StringBuilder linkUrl = new StringBuilder().append(this.baseUrl).append("articles_xml/");
        if (ScreenConfig.isSyncing && this.source.id.equals(ScreenConfig.primaryStyle.id)) {
            index = ScreenConfig.primaryStyle.pageNumber;
        }

        String localPath = PathBuilder.appendIntString(linkUrl, index, ".xml");
        ArticleListTask listTask = new ArticleListTask(this.id, localPath);
        this.articleLoader = new ViewerCallback(this, 2);
        this.articleLoader.request = listTask;
        listTask.addListener(this.articleLoader);
        TaskQueue.instance.add(listTask, 90);
    }

    /**
     * Does nothing when the slot already holds a live bitmap. Otherwise it reprioritises a
     * matching pending task, or queues a new one for file "lv{level+1}_{col}_{row}" with the
     * page's file type, so level 2, row 1, column 0 loads lv3_0_1.
     */
    public void requestTile(int level, int row, int col, int priority) {
        if (level != 1) {
            int tilesPerSide = 1 << level;
            Bitmap tile = this.tiles[level][tilesPerSide * row + col];
            if (tile == null || tile.isRecycled()) {
                ArrayList tasks = this.tileTasks;
                Iterator iterator = tasks.iterator();

                TileLoadListener existing;
                do {
                    if (!iterator.hasNext()) {
                        String tileUrl = this.pageBasePath + "lv" + Integer.toString(level + 1)
                                + "_" + Integer.toString(col) + "_" + Integer.toString(row) + "."
                                + this.pageData.fileType;
                        TileDownloadTask tileTask = new TileDownloadTask(this.id, tileUrl);
                        TileLoadListener tileListener = new TileLoadListener(this);
                        tileListener.priority = priority;
                        // The listener keeps col in tileZoom, row in tileRow and level in
                        // tileColumn, and the duplicate search below compares the same fields.
                        tileListener.tileZoom = col;
                        tileListener.tileRow = row;
                        tileListener.tileColumn = level;
                        tileListener.loadTask = tileTask;
                        tileTask.addListener(tileListener);
                        TaskQueue.instance.add(tileTask, priority);
                        tasks.add(tileListener);
                        return;
                    }

                    existing = (TileLoadListener) iterator.next();
                } while (existing.tileColumn != level || existing.tileRow != row
                        || existing.tileZoom != col);

                // A matching task already exists, so only its queue priority is updated when it
                // differs.
                if (existing.priority != priority) {
                    existing.priority = priority;
                    TaskQueue.instance.setPriority(existing.loadTask, priority);
                }
            }
        }
    }

    /**
     * Cancels and unqueues every pending tile download and forgets the listeners, so requestTile()
     * will queue fresh tasks later.
     */
    public void clearTasks() {
        ArrayList tileTasks = this.tileTasks;
        Iterator iterator = tileTasks.iterator();

        while (iterator.hasNext()) {
            TileLoadListener tileLoadListener = (TileLoadListener) iterator.next();
            if (tileLoadListener.loadTask != null) {
                tileLoadListener.loadTask.cancel();
                TaskQueue.instance.remove(tileLoadListener.loadTask);
                tileLoadListener.loadTask = null;
            }
        }

        tileTasks.clear();
    }

    /**
     * Marks the result as inside, with pageRect as the page-space bounds and screenRect as the
     * on-screen bounds.
     */
    public static void fillResult(HitResult result, int type, String linkId, int pageIndex, RectF pageRect, RectF screenRect) {
        result.type = type;
        result.inside = true;
        result.text = linkId;
        result.pageIndex = pageIndex;
        result.targetBounds = screenRect;
        result.bounds = pageRect;
    }

    // Load state 0 drops every tile, 1 keeps every tile, 2 keeps only the base level.
    public static void onTileLoaded(SinglePageView page, int level, int row, int col, Bitmap bitmap) {
        // Level 1 results are ignored; the slot index uses the same row * side + col layout as
        // requestTile().
        if (level != 1) {
            int index = row * (1 << level) + col;
            int loadState = page.loadState;
            if (loadState == 0) {
                bitmap.recycle();
            } else if (loadState == 1) {
                if (level == 0) {
                    // A base tile calls touch(), which both redraws and schedules the periodic
                    // refresh; detail tiles only request a redraw.
                    page.touch(System.currentTimeMillis());
                } else {
                    page.viewer.postRedraw(System.currentTimeMillis());
                }
                page.tiles[level][index] = bitmap;
            } else if (loadState == 2) {
                if (level == 0) {
                    page.touch(System.currentTimeMillis());
                    page.tiles[level][index] = bitmap;
                } else {
                    bitmap.recycle();
                }
            }
        }
    }

    /**
     * Takes the union of the bounding boxes of positions (which must not be empty) and scales it
     * into viewport space. When the union has width, it also maps it to screen space: subtract the
     * viewport origin, scale by target/viewport, and add the target origin. For example, viewport
     * x 100 with scale 0.5 and target left 20 maps x 300 to 120.
     */
    public static void computeSelectionBounds(float scaleX, float scaleY, RectF target, Rect viewport, RectF pageRect, ArrayList positions, RectF screenRect) {
        pageRect.left = ((ArticlePositions) positions.get(0)).minX;
        pageRect.right = ((ArticlePositions) positions.get(0)).maxX;
        pageRect.top = ((ArticlePositions) positions.get(0)).minY;
        pageRect.bottom = ((ArticlePositions) positions.get(0)).maxY;

        for (int i = 1; i < positions.size(); ++i) {
            if (pageRect.left > ((ArticlePositions) positions.get(i)).minX) {
                pageRect.left = ((ArticlePositions) positions.get(i)).minX;
            }

            if (pageRect.right < ((ArticlePositions) positions.get(i)).maxX) {
                pageRect.right = ((ArticlePositions) positions.get(i)).maxX;
            }

            if (pageRect.top > ((ArticlePositions) positions.get(i)).minY) {
                pageRect.top = ((ArticlePositions) positions.get(i)).minY;
            }

            if (pageRect.bottom < ((ArticlePositions) positions.get(i)).maxY) {
                pageRect.bottom = ((ArticlePositions) positions.get(i)).maxY;
            }
        }

        pageRect.left *= scaleX;
        pageRect.right *= scaleX;
        pageRect.top *= scaleY;
        pageRect.bottom *= scaleY;
        screenRect.set(pageRect);
        if (screenRect.width() > 0.0F) {
            float xScale = target.width() / (float) viewport.width();
            float yScale = target.height() / (float) viewport.height();
            screenRect.offset(-viewport.left, -viewport.top);
            screenRect.left *= xScale;
            screenRect.right *= xScale;
            screenRect.top *= yScale;
            screenRect.bottom *= yScale;
            screenRect.offset(target.left, target.top);
        }
    }

    /**
     * Truncates the float size to whole pixels and allocates an ARGB_8888 bitmap.
     */
    public static Bitmap createBitmap(float width, float height) {
        return DialogUtil.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888, 1);
    }

}
