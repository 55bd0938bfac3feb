/*
 * Shows one page of an edition with a single clipped article highlighted, loading everything
 * through a chain of queued downloads. onCreate turns the intent's magazine URL into an ID and
 * root URL and requests the edition XML; its listener picks the page whose men ID matches, and
 * that page's listener stores the page data, computes image-per-page scale factors, requests the
 * article areas and posts tile downloads. Tile and article listeners fill the tile table and
 * polygon lists. draw paints a one-tile base level, a 4x4 detail level and a grey mask with the
 * article cut out. lockObject guards the shared tile, listener and page state.
 */
package com.ralrorel.app.activity;

import app.download.ArticleListTask;
import app.download.TileDownloadTask;
import app.download.PageDownloadTask;
import app.download.NetworkMonitor;
import app.download.ServerXmlRequest;
import app.download.ViewerRequest;

import app.config.ContentManager;
import app.config.ScreenConfig;

import app.ui.DownloadListener;
import app.ui.TaskQueue;

import app.model.ArticleArea;
import app.model.ArticleIndex;
import app.model.ArticleInfo;
import app.model.ArticleList;
import app.model.ArticlePositions;
import app.model.DialogUtil;
import app.model.EditionSummary;
import app.model.HitResult;

import app.clip.view.ClipTouchListener;
import app.clip.view.ZoomModel;

import androidx.print.PrintHelper;
import prefs.PrefsStore;
import file.cache.HttpStatusException;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrorel.app.R;
import com.ralrorel.app.util.AnalyticsTracker;
import com.ralrorel.app.util.ServerInfoUtils;
import com.ralrorel.app.view.ClipArticle.ClipHighLightView;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.belralin.dxviewer.views.ViewerBaseActivity;

public class ClipHighLightActivity extends ViewerBaseActivity {
    /**
     * Tile level 1 is never allocated, requested, stored or drawn. Only level 0 (one tile) and
     * level 2 (a 4x4 grid) are used, and every loop over levels 0 to 2 checks against this value.
     */
    private static final int LEVEL_TO_BE_SKIPPED = 1;
    /**
     * Static, so every instance shares it: the highlight flag for tag -1, set through
     * setEnableDrawPolygon and cleared by the drawing methods when another tag takes the
     * highlight.
     */
    public static boolean isDrawPolygonLeft;
    /**
     * Highlight flag for tag 1, and for any tag other than 0 or -1, because setEnableDrawPolygon's
     * final else writes it.
     */
    public static boolean isDrawPolygonRight;
    /**
     * Highlight flag for tag 0. The drawing methods set the flag matching their tag to true on
     * entry.
     */
    public static boolean isDrawPolygon;
    /**
     * Path rebuilt for each polygon inside the drawing loops; afterwards it holds only the last
     * polygon drawn.
     */
    Path curPath;
    public NetworkMonitor wifi;
    /**
     * Every polygon of every article on the page, in page units from the XML, flattened by
     * initListAllPolygonInPage. It is null until first built, then cleared and refilled rather
     * than replaced.
     */
    public ArrayList<ArticlePositions> listAllPolygonInPage;
    /**
     * The polygons of listAllPolygonInPage whose name matches the selected article ID, filled by
     * setCurListPolygon. The drawing methods set it to null when another side takes the highlight,
     * and a null list means no mask is drawn.
     */
    public ArrayList<ArticlePositions> curListPolygonWillDraw;
    /**
     * Page width from the edition XML, used as the divisor of xScaleFactor; for example, a
     * 2048-pixel image over a 1024-unit page gives 2.0.
     */
    public float wholePageWidthInFloat;
    public float wholePageHeightInFloat;
    /**
     * Visible from onCreate until enough tiles arrive; the article button reacts only once it is
     * GONE.
     */
    public LinearLayout progressBar;
    public RelativeLayout relTopBar;
    public LinearLayout llFooterClip;
    /**
     * Set to DST_IN with alpha 0 in initDataToDrawGray, so filling a polygon with it clears that
     * area of the mask to transparent and the page shows through.
     */
    Paint mLightPaint = new Paint();
    /**
     * Thin black outline at alpha 10, stroked around each article polygon on the mask.
     */
    Paint mLightPaintStroke = new Paint();
    /**
     * Fill paint for the mask. drawGray's setColor replaces the whole ARGB value, so the alpha 127
     * set in initDataToDrawGray does not survive and the fill takes the passed colour's alpha.
     */
    Paint mGrayPaint = new Paint();
    Paint mPaintTest = new Paint();
    Canvas mCanvasPolygon = new Canvas();
    /**
     * Set true by drawGray once a mask has been filled; read in the no-polygon branch of both
     * drawing methods.
     */
    public boolean isDrawingPolygon = false;
    /**
     * After onCreate, rootUrl is the directory part of the magazine URL; pageName is only passed
     * on to analytics and to the article screen.
     */
    private String rootUrl, pageName;
    /**
     * Monitor guarding bitmaps, imageListeners, tempPageData and removing across draw, stop and
     * the download callbacks.
     */
    private final Object lockObject = new Object();
    private ServerXmlRequest productXMLRequest = null;
    private PageDownloadTask pageXmlRequest = null;
    private ProductIDXmlListener productXMLListener = null;
    private PageXMLListener pageListener;
    private ArticleDataListener articListener;
    private ViewerRequest articleRequest = null;
    boolean requestInternetProductIDInProgress = false;
    /**
     * Taken in onCreate from the file name of the magazine URL; passed to every download task and
     * to ContentManager's download list.
     */
    private String magazineID;
    /**
     * Base URL of the tile images: rootUrl plus the page directory, set when the page XML arrives.
     */
    private String imageUrl;
    /**
     * URL of the page XML: rootUrl plus the matching page's xmlLocation.
     */
    private String pageUrl;
    /**
     * Image pixels per page unit on each axis: the full 4x4 image size divided by the page size
     * from the edition XML. Polygon coordinates are multiplied by these to reach image pixels.
     */
    private float xScaleFactor, yScaleFactor;
    /**
     * Index of the page whose men ID matches the intent; it also names the article-area XML file.
     */
    private int pageIndex;
    /**
     * Tile table indexed [level][row * 2^level + col]. Level 0 holds one bitmap, level 2 sixteen,
     * and level 1 stays null. The table is null until the page XML arrives.
     */
    private Bitmap[][] bitmaps;
    /**
     * Pending tile requests, one listener per tile. A listener leaves when its tile arrives or
     * fails, and stop clears the list; a late tile is recognised by its listener being absent.
     */
    private ArrayList<ImageListener> imageListeners = new ArrayList<>();
    private ClipHighLightView clipHighLightView;
    /**
     * Set by stop. Once true, arriving tiles are recycled instead of stored, and the article
     * listener no longer re-posts tile requests.
     */
    private boolean removing = false;
    /**
     * Scratch rectangles reused by drawPartialLevel on every frame: the visible area in the
     * current level's pixels, and the tile being tested.
     */
    private Rect imageRectOfAllImages = new Rect();
    private Rect levelBitmapRect = new Rect();
    /**
     * Edition summary from the product XML. Its pages list and page size drive page selection and
     * the scale factors, and its label fills the article text.
     */
    private EditionSummary internetProductXML;
    /**
     * articleID selects the polygons to highlight, menID picks the page, and mediaID is stored as
     * the current language and used in the text start-date check.
     */
    private String articleID, menID, mediaID;
    private int isCallFrom = -1;
    private boolean isFirstHighLight = false;
    private int clipKind = 0;
    private String newsCategoryNameLv1;
    private String newsCategoryNameLv2;
    private String movie_flag;
    private String titleHeadline;
    private String rootXMLUrl;
    private ImageButton btnBack;
    private TextView tvArticle;
    private LinearLayout lnArticle, lnPrint;
    private ImageView imgArticle;
    /**
     * Parsed page XML: tile size, file type, image directory and, once the article XML arrives,
     * its article index. While it is null nothing can be drawn.
     */
    private ArticleInfo tempPageData;
    /**
     * Mask produced by drawPDFPolygon and kept for the print handler; drawPolygon uses a local
     * bitmap of the same name instead.
     */
    private Bitmap bitmapGray;

    /**
     * Cancels the page XML download and drops it from the shared queue; does nothing before the
     * request exists.
     */
    private void cancelPageXmlRequest() {
        if (pageXmlRequest != null) {
            pageXmlRequest.cancel();
            TaskQueue.instance.remove(pageXmlRequest);
        }
    }

    /**
     * Same for the edition XML request started from onCreate.
     */
    private void cancelProductXmlRequest() {
        if (productXMLRequest != null) {
            productXMLRequest.cancel();
            TaskQueue.instance.remove(productXMLRequest);
        }
    }

    /**
     * Posts a tile download unless the tile is on the skipped level, is already loaded, or already
     * has a pending listener; in the last case only its priority may change.
     */
    private void checkAndPostAnImageRequest(int level, int row, int col, int priority) {
        if (level == LEVEL_TO_BE_SKIPPED) {
            return;
        }
        if (checkForRequestExists(level, row, col, priority)) {
            return;
        }
        postRequest(level, row, col, priority);
    }

    /**
     * Returns true when nothing new needs posting. A recycled bitmap counts as missing, so that
     * tile is fetched again. The scan matches on level, row and column only, and a pending request
     * with a different priority is re-prioritised in the queue before returning.
     */
    private boolean checkForRequestExists(int level, int row, int col, int priority) {
        Bitmap bitmap = getBitmap(level, row, col);
        //The tile is already loaded
        if (bitmap != null && !bitmap.isRecycled()) {
            return true;//No need to issue another request!
        }
        //Check if a current request exists
        for (ImageListener listener : imageListeners) {
            if (listener.level == level
                    && listener.row == row
                    && listener.col == col) {
                //The request has been previously sent, so no need to send it again
                if (listener.priority != priority) {
                    listener.priority = priority;
                    //We need to change the priority of downloading!
                    TaskQueue.instance.setPriority(listener.request, priority);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Stops tile loading under the lock, which frees every tile bitmap, then asks the VM to run
     * finalisers and collect garbage.
     */
    private void cleanUp() {
        synchronized (lockObject) {
            stop();
        }
        System.runFinalization();
        System.gc();
    }

    /**
     * Builds one bitmap from the 16 level-2 tiles, four to a row. The result is four times the
     * first tile's width and height, so that tile must be present and every tile is taken to share
     * its size. Tile i goes to column i % 4 and row i / 4: with 256x256 tiles, tile 6 lands at x
     * 512, y 256. Missing tiles are skipped and leave their square transparent.
     */
    private Bitmap combineImagesIntoOne(List<Bitmap> bitmaps) {


        if (bitmaps == null || bitmaps.size() <= 0 || bitmaps.get(0) == null) {
            return null;
        }
        int width, height = 0;

        int numberColumn = 4;
        // Shifting left by two multiplies by four, one factor per column or row of the grid.
        width = bitmaps.get(0).getWidth() << 2;
        height = bitmaps.get(0).getHeight() << 2;
        Bitmap combined = null;

        // width and height are the dimensions of the combined image
        combined = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas comboImage = new Canvas(combined);

        int yPosition = 0, xPosition = 0;
        for (int i = 0; i < bitmaps.size(); i++) {
            if (bitmaps.get(i) == null) {
                continue;
            }
            int y = i / numberColumn;
            yPosition = y * bitmaps.get(i).getHeight();
            if (i % numberColumn == 0) {
                xPosition = 0;
            } else {
                xPosition = (i % numberColumn) * bitmaps.get(i).getWidth();
            }
            comboImage.drawBitmap(bitmaps.get(i), xPosition, yPosition, null);

        }

        return combined;
    }

    /**
     * Draws the tiles of one level that fall inside the visible image area into the dirty view
     * rectangle. visible is in full-image pixels (level 2), so for level 0, whose single tile
     * covers the page at a quarter of the size, it is divided by four. Tiles are walked row by
     * row. Each visible part becomes a source rectangle inside its tile and a destination slice of
     * dirty, laid out left to right and top to bottom. Callers hold lockObject.
     */
    private void drawPartialLevel(int level, Canvas canvas, RectF dirty,
                                  Rect visible, Paint paint) {
        if (level == LEVEL_TO_BE_SKIPPED) {
            return;
        }
        int nums = 1 << level; // Number of rows and columns (2**level)
        int hw = tempPageData.basePixelWidth >> 1; // Width divided by 2
        int hh = tempPageData.basePixelHeight >> 1;
        if (level == 2) {
            imageRectOfAllImages.set(visible);
        } else {
            imageRectOfAllImages.set(visible.left >> 2,
                    visible.top >> 2, visible.right >> 2,
                    visible.bottom >> 2);
        }
        RectF firstRt = new RectF();
        firstRt.left = dirty.left;
        firstRt.top = dirty.top;
        boolean isfirstLoop = false;
        boolean firstColumnLoop = false;
        // View pixels per level pixel on each axis; each source slice's width or height is
        // multiplied by these to size its destination slice.
        float wrate = dirty.width() / imageRectOfAllImages.width();
        float hrate = dirty.height() / imageRectOfAllImages.height();
        for (int y = 0; y < nums; y++) {
            isfirstLoop = false;
            for (int x = 0; x < nums; x++) {
                // rt is the shared scratch rectangle, so the intersect call below changes rt too.
                Rect rt = levelBitmapRect;
                rt.set(x * tempPageData.basePixelWidth,
                        y * tempPageData.basePixelHeight,
                        (x + 1) * tempPageData.basePixelWidth,
                        (y + 1) * tempPageData.basePixelHeight);
                // Offset of the tile center from half a tile
                int ofsValueLeft = rt.centerX() - hw;
                int ofsValueTop = rt.centerY() - hh;
                // Clips the tile to the visible area. Tiles outside it are skipped and do not
                // advance the destination.
                boolean intersec = levelBitmapRect
                        .intersect(imageRectOfAllImages);
                if (intersec) {
                    // Moves the clipped part into the tile bitmap's own coordinates; when the tile
                    // size is even, the offset is the tile's left and top edge. With 256-pixel
                    // tiles and visible x 300..700, tile x=1 spans 256..512, clips to 300..512 and
                    // becomes source 44..256.
                    rt.left -= ofsValueLeft;
                    rt.right -= ofsValueLeft;
                    rt.top -= ofsValueTop;
                    rt.bottom -= ofsValueTop;

                    // The last column snaps to the dirty rectangle's right edge, and the last row
                    // to its bottom edge, so float rounding leaves no gap.
                    if (x == nums - 1) {
                        firstRt.right = dirty.right;
                    } else {
                        firstRt.right = firstRt.left + (rt.width() * wrate);
                    }
                    // Only the first visible tile of a row sets the row height; later tiles in
                    // that row reuse it.
                    if (!isfirstLoop) {
                        isfirstLoop = true;
                        if (y == nums - 1) {
                            firstRt.bottom = dirty.bottom;
                        } else {
                            firstRt.bottom = firstRt.top + (rt.height() * hrate);
                        }
                    }

                    if (!firstColumnLoop) {
                        firstColumnLoop = true;
                    }
                    Bitmap bitmap = getBitmap(level, y, x);
                    if (bitmap != null) {
                        if (bitmap.isRecycled()) {
                        }
                    }
                    // A tile that has not arrived, or has been recycled, leaves its slice empty,
                    // but the destination still advances so later tiles stay aligned.
                    if (bitmap != null && !bitmap.isRecycled()) {
                        canvas.drawBitmap(bitmap, rt, firstRt, paint);
                    }
                    firstRt.left = firstRt.right;
                }

            }
            // Each row restarts at the left edge. The top advances only after some tile has been
            // visible, and then by the height set for that row.
            firstRt.left = dirty.left;
            if (firstColumnLoop == true) {
                firstRt.top = firstRt.bottom;
            }

        }
    }

    /**
     * Recycles and clears the sixteen level-2 tiles while keeping the level-0 base image; a slot
     * already recycled is just cleared.
     */
    private void freeAllBitmapNotLevel0() {
        for (int i = 0; i < 16; i++) {
            if (bitmaps[2][i] != null && !bitmaps[2][i].isRecycled()) {
                bitmaps[2][i].recycle();
                bitmaps[2][i] = null;
            } else if (bitmaps[2][i] != null) {
                bitmaps[2][i] = null;
            }
        }
    }

    /**
     * Recycles and clears every tile at levels 0 and 2; does nothing when the table is null.
     */
    private void freeBitmapHashTable() {
        for (int level = 0; level < 3; level++) {
            if (level == LEVEL_TO_BE_SKIPPED) {
                continue;
            }
            int nums = 1 << level; // Number of rows and columns (2**level)
            int total = nums * nums;
            for (int i = 0; i < total; i++) {
                if (bitmaps != null && bitmaps[level][i] != null && !bitmaps[level][i].isRecycled()) {
                    bitmaps[level][i].recycle();
                    bitmaps[level][i] = null;
                } else if (bitmaps != null && bitmaps[level][i] != null) {
                    bitmaps[level][i] = null;
                }
            }
        }
    }

    /**
     * Reads a tile by row-major index; at level 2 (four per row), row 1, column 3 is slot 7.
     * Callers skip level 1 first, because its row array is never created.
     */
    private Bitmap getBitmap(int level, int row, int col) {
        int nums = 1 << level; // Number of rows and columns (2**level)
        return bitmaps[level][row * nums + col];
    }

    /**
     * Allocates one slot for level 0 and sixteen for level 2, leaving level 1 null.
     */
    private void initBitmapTable() {
        bitmaps = new Bitmap[3][];
        for (int level = 0; level < 3; level++) {
            if (level == LEVEL_TO_BE_SKIPPED) {
                continue;
            }
            int nums = 1 << level; // Number of rows and columns (2**level)
            bitmaps[level] = new Bitmap[nums * nums];
        }
    }

    /**
     * Requests every tile of the used levels. Priority is 80 minus the level, so the level-0 base
     * (80) ranks above the detail tiles (78). Tiles already loaded or pending are skipped by
     * checkForRequestExists.
     */
    private void postImageRequests() {
        for (int level = 0; level < 3; level++) {
            if (level == LEVEL_TO_BE_SKIPPED) {
                continue;
            }
            int nums = 1 << level; // Number of rows and columns (2**level)
            int priority = 80 - level;
            for (int y = 0; y < nums; y++) {
                for (int x = 0; x < nums; x++) {
                    checkAndPostAnImageRequest(level, y, x, priority);
                }
            }
        }
    }

    /**
     * Builds the tile URL from the level plus one, then the column, then the row: level 2, row 1,
     * column 3 becomes imageUrl + "lv3_3_1." + the page's file type. The listener records the tile
     * position so the arriving bitmap lands in the right slot, and stays in imageListeners until
     * it completes.
     */
    private void postRequest(int level, int row, int col, int priority) {
        String url = imageUrl + "lv" + Integer.toString(level + 1) + "_"
                + Integer.toString(col) + "_" + Integer.toString(row) + "."
                + tempPageData.fileType;
        TileDownloadTask request = new TileDownloadTask(magazineID, url);
        ImageListener listener = new ImageListener();
        listener.priority = priority;
        listener.col = col;
        listener.row = row;
        listener.level = level;
        listener.request = request;
        request.addListener(listener);
        TaskQueue.instance.add(request, priority);
        //Store current request
        imageListeners.add(listener);
    }

    /**
     * Scales uniformly by the width ratio and centres the result vertically in a newWidth x
     * newHeight bitmap. Uncovered areas stay transparent, and content taller than the target is
     * cut. For 100x50 into 200x200 the scale is 2, the image becomes 200x100 and is drawn at y 50.
     * The translation is applied after scaling, so the offset is in target pixels.
     */
    private Bitmap scaleBitmap(Bitmap bitmapOrg, int newWidth, int newHeight) {
        Bitmap resizedBitmap = Bitmap.createBitmap(newWidth, newHeight,
                Bitmap.Config.ARGB_8888);
        float width = bitmapOrg.getWidth();
        float height = bitmapOrg.getHeight();

        Canvas canvas = new Canvas(resizedBitmap);
        Matrix matrix = new Matrix();
        float scaleWidth = newWidth / width;
        float scaleHeight = scaleWidth;
        float x = 0;
        float y = (newHeight - (height * scaleHeight)) / 2;
        matrix.postTranslate(x, y);
        matrix.preScale(scaleWidth, scaleHeight);

        Paint paint = new Paint();
        paint.setFilterBitmap(true);

        canvas.drawBitmap(bitmapOrg, matrix, paint);
        return resizedBitmap;
    }

    /**
     * Stores an arrived tile, stamps the view as updated, then re-runs initForHighLightArticle, so
     * the zoom to the article is recomputed after every tile. Called under lockObject from
     * ImageListener.
     */
    private void setBitmap(int level, int row, int col, Bitmap bitmap) {
        if (level == LEVEL_TO_BE_SKIPPED) {
            return;
        }
        int nums = 1 << level; // Number of rows and columns (2**level)
        bitmaps[level][row * nums + col] = bitmap;
        clipHighLightView.markUpdated(System.currentTimeMillis());
        initForHighLightArticle(clipHighLightView.bitmapPos, clipHighLightView.imagePart, 2);
    }

    /**
     * Requests the page's article-area XML from the cache only, named by the one-based page
     * number: pageIndex 0 loads articles_xml/1.xml under rootUrl. It is queued at 90, below the
     * page XML's 100.
     */
    private void startDownloadArticleDetail(int pageIndex) {
        String url = rootUrl + "articles_xml/" + (pageIndex + 1) + ".xml";
        ArticleListTask request = new ArticleListTask(magazineID, url);
        request.cacheOnly = true;
        request.wrapStream = false;
        request.keepOnError = true;
        articListener = new ArticleDataListener();
        articListener.request = request;
        request.addListener(articListener);
        TaskQueue.instance.add(request, 90);
    }

    /**
     * Requests the page XML at priority 100; isFromAssets decides whether only the cache is read.
     * The listener keeps a reference to the task so moveToOnScreen can queue it again.
     */
    private void startDownloadPageXML(boolean isFromAssets) {
        pageXmlRequest = new PageDownloadTask(magazineID, pageUrl);
        pageXmlRequest.cacheOnly = isFromAssets;
        pageXmlRequest.keepOnError = true;
        pageXmlRequest.wrapStream = false;
        pageListener = new PageXMLListener();
        pageListener.request = pageXmlRequest;
        pageXmlRequest.addListener(pageListener);
        TaskQueue.instance.add(pageXmlRequest, 100);
    }

    /**
     * Requests the viewer article-list XML named after the magazine ID, cut to its first 12
     * characters when longer: a 14-character ID keeps only its first 12 before "_ar.xml".
     * isNotCheckResp sets wrapStream.
     */
    private void startDownloadViewerXml(boolean fromLocal, boolean isNotCheckResp) {
        String articleUrl;
        String magazineIDTemp = "";
        if (magazineID.length() > 12) {
            magazineIDTemp = magazineID.substring(0, 12);
            articleUrl = new StringBuilder().append(rootUrl).append(magazineIDTemp).append("_ar.xml").toString();
        } else {
            articleUrl = new StringBuilder().append(rootUrl).append(magazineID).append("_ar.xml").toString();
        }

        articleRequest = new ViewerRequest(magazineID, articleUrl);
        articleRequest.wrapStream = isNotCheckResp;
        ViewerDataListener listener = new ViewerDataListener();
        listener.request = articleRequest;
        articleRequest.addListener(listener);
        TaskQueue.instance.add(articleRequest, 90);
    }

    /**
     * Maps a point from view coordinates to page units. Its fraction across the on-screen bitmap
     * rectangle selects the same fraction of the visible image part, then the scale factor turns
     * image pixels into page units. With the bitmap rectangle starting at 0 and 1000 wide, the
     * image part starting at 0 and 2048 wide, and xScaleFactor 2, a tap at x 500 gives 1024 pixels
     * and then 512 units.
     */
    public PointF calculatePosionOnImage(RectF rectCurrentBitmapPos, Rect rectOfImagePart, float xClickOnView,
                                         float yClickOnView) {
        PointF pointTemp = new PointF();
        pointTemp.x = ((((xClickOnView - rectCurrentBitmapPos.left) / rectCurrentBitmapPos
                .width())
                * (rectOfImagePart.width()) + rectOfImagePart.left)) / xScaleFactor;
        pointTemp.y = ((((yClickOnView - rectCurrentBitmapPos.top) / rectCurrentBitmapPos
                .height())
                * (rectOfImagePart.height()) + rectOfImagePart.top)) / yScaleFactor;
        return pointTemp;
    }

    /**
     * Computes the bounding box of the given polygons and scales it from page units to image
     * pixels into rectCurPolySmall. The same box, mapped to view coordinates, goes into
     * articleBack. listArticle must hold at least one polygon. Some callers pass factors
     * multiplied by 0.99, which shrinks the box slightly before zooming.
     */
    public void calculateRectPoly(float xScaleFactor, float yScaleFactor, RectF rectCurrentBitmapPos,
                                  Rect rectOfImagePart, RectF rectCurPolySmall, ArrayList<ArticlePositions> listArticle,
                                  RectF articleBack) {
        float xMin = listArticle.get(0).minX;
        float xMax = listArticle.get(0).maxX;
        float yMin = listArticle.get(0).minY;
        float yMax = listArticle.get(0).maxY;

        rectCurPolySmall.left = listArticle.get(0).minX;
        rectCurPolySmall.right = listArticle.get(0).maxX;
        rectCurPolySmall.top = listArticle.get(0).minY;
        rectCurPolySmall.bottom = listArticle.get(0).maxY;
        for (int i = 1; i < listArticle.size(); i++) {
            if (rectCurPolySmall.left > listArticle.get(i).minX) {
                rectCurPolySmall.left = listArticle.get(i).minX;
            }
            if (rectCurPolySmall.right < listArticle.get(i).maxX) {
                rectCurPolySmall.right = listArticle.get(i).maxX;
            }
            if (rectCurPolySmall.top > listArticle.get(i).minY) {
                rectCurPolySmall.top = listArticle.get(i).minY;
            }
            if (rectCurPolySmall.bottom < listArticle.get(i).maxY) {
                rectCurPolySmall.bottom = listArticle.get(i).maxY;
            }

        }
        //Position of the bounding rectangle on the image before scale
        rectCurPolySmall.left *= xScaleFactor;
        rectCurPolySmall.right *= xScaleFactor;
        rectCurPolySmall.top *= yScaleFactor;
        rectCurPolySmall.bottom *= yScaleFactor;

        articleBack.set(rectCurPolySmall);
        //Map the rectangle onto the view
        if (articleBack.width() > 0) {
            // A box of zero width is left in image pixels in articleBack.
            calculateRectPolyOnView(rectCurrentBitmapPos, rectOfImagePart,
                    articleBack);
        }

    }

    /**
     * Maps a rectangle from image pixels to view coordinates in place: subtract the visible image
     * part's origin, scale by view pixels per image pixel, then add the on-screen bitmap origin.
     * If any dimension is zero the rectangle is left untouched, which avoids dividing by zero.
     * With the image part at left 1000 and 500 wide, and the bitmap at left 20 and 1000 wide,
     * image x 1250 becomes 250 * 2 + 20 = 520.
     */
    public void calculateRectPolyOnView(RectF rectCurrentBitmapPos,
                                        Rect rectOfImagePart, RectF rectPolySmall) {
        if (rectCurrentBitmapPos.width() == 0 || rectCurrentBitmapPos.height() == 0 || rectOfImagePart.width() == 0 || rectOfImagePart.height() == 0) {
            return;
        }
        float scale2View = rectCurrentBitmapPos.width() / rectOfImagePart.width();
        float scale2ViewHeight = rectCurrentBitmapPos.height() / rectOfImagePart.height();

        float rateViewWidth = rectCurrentBitmapPos.width() / rectCurrentBitmapPos.width();
        float rateViewHeight = rectCurrentBitmapPos.height() / rectCurrentBitmapPos.height();

        float rateImageWidth = rectOfImagePart.width() / rectOfImagePart.width();
        float rateImageHeight = rectOfImagePart.height() / rectOfImagePart.height();
        rectPolySmall.offset(-rectOfImagePart.left, -rectOfImagePart.top);

        rectPolySmall.left *= scale2View;
        rectPolySmall.right *= scale2View;
        rectPolySmall.top *= scale2ViewHeight;
        rectPolySmall.bottom *= scale2ViewHeight;

        rectPolySmall.offset(rectCurrentBitmapPos.left, rectCurrentBitmapPos.top);
    }

    /**
     * Selects the polygons of articleId. If there are any, fills the result as type 2 with
     * image-space and view-space bounds, prepares the paints and turns on the highlight flag for
     * tag. With no matching polygons the result keeps its defaults. The page's polygon list is
     * built on first use.
     */
    public HitResult checkArticleIDWillDraw(Rect rectOfImagePart,
                                            RectF rectCurrentBitmapPos, int tag, String articleId) {
        HitResult result = new HitResult();
        if (listAllPolygonInPage == null) initListAllPolygonInPage();
        if (listAllPolygonInPage != null) {
            int sz = listAllPolygonInPage.size();
        }
        setCurListPolygon(articleId, listAllPolygonInPage);
        if (curListPolygonWillDraw != null && curListPolygonWillDraw.size() > 0) {
            RectF rectCurPolySmall = new RectF();
            RectF retBackRect = new RectF();
            calculateRectPoly(xScaleFactor, yScaleFactor, rectCurrentBitmapPos,
                    rectOfImagePart, rectCurPolySmall, curListPolygonWillDraw,
                    retBackRect);
            setDataForArticleResult(result, 2, articleId, pageIndex, true,
                    rectCurPolySmall, retBackRect);
            initDataToDrawGray();
            setEnableDrawPolygon(true, tag);

        }
        return result;

    }

    /**
     * Paints the page, called with the view's rectangles. Nothing is drawn until the page data and
     * the level-0 tile exist. The base level fills the area first; the sixteen detail tiles are
     * drawn over it only at full alpha, so a faded paint shows just the coarse image. The article
     * mask is drawn last under the same lock, with dirty as the bitmap position and visible as the
     * image part.
     */
    public void draw(Canvas canvas, RectF dirty, Rect visible, Paint paint, float wView,
                     float hView, int tag) {
        synchronized (lockObject) {
            if (tempPageData == null || bitmaps == null
                    || bitmaps[0][0] == null) {
                return;
            }

            String s1 = dirty.toShortString();
            String s2 = visible.toShortString();
            boolean isRecyleBit = bitmaps[0][0].isRecycled();
            Bitmap bitmap = getBitmap(0, 0, 0);
            if (bitmap != null && !bitmap.isRecycled()) {
                drawPartialLevel(0, canvas, dirty, visible, paint);
                int alpha = paint.getAlpha();
                if (paint.getAlpha() == 255) {
                    //Draw the detailed tiles only when fully opaque
                    drawPartialLevel(2, canvas, dirty, visible, paint);

                }
            }

            drawPolygon(canvas, dirty, visible, wView, hView, tag);
        }
    }

    /**
     * Points the canvas at bitmap and fills rectF, grown by 100 pixels to the right and bottom,
     * with ColorType. The colour's own alpha applies because setColor replaces the paint's alpha.
     * Also records that a mask has been drawn.
     */
    public void drawGray(int ColorType, Bitmap bitmap, Canvas canvas,
                                RectF rectF) {
        isDrawingPolygon = true;
        canvas.setBitmap(bitmap);
        mGrayPaint.setColor(ColorType);
        RectF rectCurrentBitmapPos = new RectF(rectF.left, rectF.top, rectF.right + 100, rectF.bottom + 100);
        canvas.drawRect(rectCurrentBitmapPos, mGrayPaint);
    }

    /**
     * Builds the highlight mask for printing into the bitmapGray field. The steps are those of
     * drawPolygon, but the fill is opaque white and the mask is kept rather than recycled, so the
     * print handler can resize and overlay it. The canvas passed in receives the mask only in the
     * side-tag branches and at the end.
     */
    public void drawPDFPolygon(Canvas canvas, RectF rectCurrentBitmapPos,
                               Rect rectOfImagePart, float wView, float hView, int tag) {
        setEnableDrawPolygon(true, tag);
        initDataToDrawGray();
        // A zero-sized view gives no mask.
        if (wView == 0 || hView == 0) {
            setDisableDrawPolygon();
            return;
        }
        // With no polygons yet: for a side tag, a black mask is prepared when a highlight was
        // already active. Otherwise a missing article index, or one with no articles, ends the
        // call without a mask.
        if (listAllPolygonInPage == null
                || listAllPolygonInPage.size() == 0) {
            Canvas bgCanvas = null;
            if (tag == -1 || tag == 1) {
                bitmapGray = DialogUtil.createBitmap((int) wView, (int) hView,
                        Bitmap.Config.ARGB_8888, 1);
                bgCanvas = new Canvas();
            }
            if (isDrawingPolygon || isDrawPolygonLeft
                    || isDrawPolygonRight) {
                if (bgCanvas != null) drawGray(Color.BLACK, bitmapGray, bgCanvas,
                        rectCurrentBitmapPos);
            } else {
                ArticleIndex articleIndex = tempPageData.articleIndex;
                if (articleIndex == null) {
                    return;
                }
                if (articleIndex.articles.size() == 0) {
                    return;
                }
            }
        }

        // Tag 0 reads isDrawPolygon, -1 the left flag and 1 the right flag. When the tag's own
        // flag is set, the other flags are cleared. When it is not, the selection is dropped, and
        // for a side tag whose opposite side is active, a plain black mask covers this side.
        switch (tag) {
            case 0:
                if (isDrawPolygon == false) {
                    setDisableDrawPolygon();
                    if (curListPolygonWillDraw != null) {
                        curListPolygonWillDraw = null;
                    }
                    return;
                }
                isDrawPolygonLeft = false;
                isDrawPolygonRight = false;
                break;
            case 1:
                if (isDrawPolygonRight == false) {
                    if (curListPolygonWillDraw != null) {
                        curListPolygonWillDraw = null;
                    }
                    if (isDrawPolygonLeft == true) {
                        bitmapGray = DialogUtil.createBitmap(
                                (int) wView, (int) hView, Bitmap.Config.ARGB_8888, 1);
                        Canvas bgCanvas = new Canvas();
                        drawGray(Color.BLACK, bitmapGray,
                                bgCanvas, rectCurrentBitmapPos);
                        canvas.drawBitmap(bitmapGray, 0, 0, null);
                    } else {
                        setDisableDrawPolygon();
                    }
                    return;
                }
                isDrawPolygonLeft = false;
                isDrawPolygon = false;
                break;
            case -1:
                if (isDrawPolygonLeft == false) {
                    if (curListPolygonWillDraw != null) {
                        curListPolygonWillDraw = null;
                    }
                    if (isDrawPolygonRight == true) {
                        bitmapGray = DialogUtil.createBitmap(
                                (int) wView, (int) hView, Bitmap.Config.ARGB_8888, 1);
                        Canvas bgCanvas = new Canvas();
                        drawGray(Color.BLACK, bitmapGray,
                                bgCanvas, rectCurrentBitmapPos);
                        canvas.drawBitmap(bitmapGray, 0, 0, null);
                    } else {
                        setDisableDrawPolygon();
                    }
                    return;
                }
                isDrawPolygonRight = false;
                isDrawPolygon = false;
                break;
        }

        // A null selection means there is nothing to highlight, so no mask is made.
        if (null == curListPolygonWillDraw) {
            return;
        }
        bitmapGray = DialogUtil.createBitmap((int) wView, (int) hView,
                Bitmap.Config.ARGB_8888, 1);

        Canvas cst = new Canvas();
        drawGray(Color.parseColor("#FFFFFFFF"), bitmapGray, cst,
                rectCurrentBitmapPos);

        // View pixels per image pixel on each axis. These are passed to toPath with the scale
        // factors and origins, so each polygon maps from page units straight to view coordinates.
        float wrate = (rectCurrentBitmapPos.width())
                / rectOfImagePart.width();
        float hrate = (rectCurrentBitmapPos.height())
                / rectOfImagePart.height();

        int sizeCurPoly = curListPolygonWillDraw.size();
        RectF reCurrentPolygonSmall = new RectF();
        for (int i = 0; i < sizeCurPoly; i++) {
            if (curPath != null) {
                curPath = null;
            }
            curPath = new Path();
            curPath.set(curListPolygonWillDraw.get(i).toPath(
                    rectCurrentBitmapPos.left, -rectOfImagePart.left,
                    rectCurrentBitmapPos.top, -rectOfImagePart.top, wrate,
                    hrate, xScaleFactor, yScaleFactor));
            curPath.computeBounds(reCurrentPolygonSmall, true);

            // Polygons with empty bounds are skipped. intersect changes the bounds, which are used
            // here only as a test: the hole is cut only for polygons overlapping the bitmap area,
            // while every non-empty polygon gets its outline.
            if (reCurrentPolygonSmall.width() <= 0
                    || reCurrentPolygonSmall.height() <= 0)
                continue;
            if (null != curPath) {
                if (reCurrentPolygonSmall
                        .intersect(rectCurrentBitmapPos)) {
                    cst.drawPath(curPath, mLightPaint);
                }
                cst.drawPath(curPath, mLightPaintStroke);
            }
        }
        canvas.drawBitmap(bitmapGray, 0, 0, null);

    }

    /**
     * Draws the article highlight over the page: an opaque grey mask the size of the view, with
     * each polygon of the selected article cleared to transparent and outlined, composited onto
     * canvas. tag names the page side, and its flag is set on entry. Unlike drawPDFPolygon, the
     * mask bitmap here is local.
     */
    public void drawPolygon(Canvas canvas, RectF rectCurrentBitmapPos,
                            Rect rectOfImagePart, float wView, float hView, int tag) {
        setEnableDrawPolygon(true, tag);
        initDataToDrawGray();
        if (wView == 0 || hView == 0) {
            setDisableDrawPolygon();
            return;
        }
        Bitmap bitmapGray = null;
        // Same no-polygon handling as drawPDFPolygon, except the black mask goes into the local
        // bitmap.
        if (listAllPolygonInPage == null
                || listAllPolygonInPage.size() == 0) {
            Canvas bgCanvas = null;
            if (tag == -1 || tag == 1) {
                bitmapGray = DialogUtil.createBitmap((int) wView, (int) hView,
                        Bitmap.Config.ARGB_8888, 1);
                bgCanvas = new Canvas();
            }
            if (isDrawingPolygon || isDrawPolygonLeft
                    || isDrawPolygonRight) {
                if (bgCanvas != null) drawGray(Color.BLACK, bitmapGray, bgCanvas,
                        rectCurrentBitmapPos);
            } else {
                ArticleIndex articleIndex = tempPageData.articleIndex;
                if (articleIndex == null) {
                    return;
                }
                if (articleIndex.articles.size() == 0) {
                    return;
                }
            }
        }

        // Same per-tag flag handling as drawPDFPolygon; the early exits below also recycle the
        // temporary mask.
        switch (tag) {
            case 0:
                if (isDrawPolygon == false) {
                    setDisableDrawPolygon();
                    if (curListPolygonWillDraw != null) {
                        curListPolygonWillDraw = null;
                    }
                    return;
                }
                isDrawPolygonLeft = false;
                isDrawPolygonRight = false;
                break;
            case 1:
                if (isDrawPolygonRight == false) {
                    if (curListPolygonWillDraw != null) {
                        curListPolygonWillDraw = null;
                    }
                    if (isDrawPolygonLeft == true) {
                        bitmapGray = DialogUtil.createBitmap(
                                (int) wView, (int) hView, Bitmap.Config.ARGB_8888, 1);
                        Canvas bgCanvas = new Canvas();
                        drawGray(Color.BLACK, bitmapGray,
                                bgCanvas, rectCurrentBitmapPos);
                        canvas.drawBitmap(bitmapGray, 0, 0, null);
                    } else {
                        setDisableDrawPolygon();
                    }
                    // The side-tag early exit recycles the mask after drawing it.
                    if (bitmapGray != null) bitmapGray.recycle();
                    return;
                }
                isDrawPolygonLeft = false;
                isDrawPolygon = false;
                break;
            case -1:
                if (isDrawPolygonLeft == false) {
                    if (curListPolygonWillDraw != null) {
                        curListPolygonWillDraw = null;
                    }
                    if (isDrawPolygonRight == true) {
                        bitmapGray = DialogUtil.createBitmap(
                                (int) wView, (int) hView, Bitmap.Config.ARGB_8888, 1);
                        Canvas bgCanvas = new Canvas();
                        drawGray(Color.BLACK, bitmapGray,
                                bgCanvas, rectCurrentBitmapPos);
                        canvas.drawBitmap(bitmapGray, 0, 0, null);
                    } else {
                        setDisableDrawPolygon();
                    }
                    if (bitmapGray != null) bitmapGray.recycle();
                    return;
                }
                isDrawPolygonRight = false;
                isDrawPolygon = false;
                break;
        }

        // Without a selected article the overlay is skipped, leaving the tiles unmasked.
        if (null == curListPolygonWillDraw) {
            return;
        }

        bitmapGray = null;

        bitmapGray = DialogUtil.createBitmap((int) wView, (int) hView,
                Bitmap.Config.ARGB_8888, 1);
        Canvas cst = new Canvas();
        drawGray(Color.parseColor("#999999"), bitmapGray, cst,
                rectCurrentBitmapPos);

        // View pixels per image pixel, computed as in drawPDFPolygon.
        float wrate = (rectCurrentBitmapPos.width())
                / rectOfImagePart.width();
        float hrate = (rectCurrentBitmapPos.height())
                / rectOfImagePart.height();

        int sizeCurPoly = curListPolygonWillDraw.size();
        RectF reCurrentPolygonSmall = new RectF();
        for (int i = 0; i < sizeCurPoly; i++) {
            if (curPath != null) {
                curPath = null;
            }
            curPath = new Path();
            curPath.set(curListPolygonWillDraw.get(i).toPath(
                    rectCurrentBitmapPos.left, -rectOfImagePart.left,
                    rectCurrentBitmapPos.top, -rectOfImagePart.top, wrate,
                    hrate, xScaleFactor, yScaleFactor));
            curPath.computeBounds(reCurrentPolygonSmall, true);

            // Same bounds test as drawPDFPolygon: holes only for polygons overlapping the bitmap
            // area, outlines for all non-empty ones.
            if (reCurrentPolygonSmall.width() <= 0
                    || reCurrentPolygonSmall.height() <= 0)
                continue;
            if (null != curPath) {
                if (reCurrentPolygonSmall
                        .intersect(rectCurrentBitmapPos)) {
                    cst.drawPath(curPath, mLightPaint);
                }
                cst.drawPath(curPath, mLightPaintStroke);
            }
        }
        // The mask is composited and then recycled at once, so it never outlives this call.
        canvas.drawBitmap(bitmapGray, 0, 0, null);
        bitmapGray.recycle();
        bitmapGray = null;
    }

    /**
     * Hit test for a click. Marks whether the click fell on the bitmap and returns type 0 when the
     * page has no polygons. Otherwise it reports type 1 for the current article on this page, with
     * empty bounds, whichever polygon was touched.
     */
    public HitResult getArticle(Rect rectOfImagePart,
                                RectF rectCurrentBitmapPos,
                                float xClickOnView, float yClickOnView) {
        HitResult result = new HitResult();
        RectF rectCurPolySmall = new RectF();
        RectF retBackRect = new RectF();
        if (rectCurrentBitmapPos.contains(xClickOnView, yClickOnView)) {
            result.inside = true;
        }
        if (listAllPolygonInPage == null) initListAllPolygonInPage();
        if (listAllPolygonInPage != null) {
            int sz = listAllPolygonInPage.size();
        }
        if (listAllPolygonInPage == null || listAllPolygonInPage.size() == 0) {
            result.type = 0;
            return result;
        }
        setDataForArticleResult(result, 1, articleID, pageIndex, true,
                rectCurPolySmall, retBackRect);
        return result;
    }

    /**
     * Full image height in level-2 pixels, four base tiles high. Returns 1 before the page data
     * arrives, so the size is never zero.
     */
    public int getHeight() {
        // Full image height (four tiles high)
        if (tempPageData != null) {
            return tempPageData.basePixelHeight << 2;
        } else {
            return 1;
        }
    }

    /**
     * Same for the width: a 512-pixel base tile gives 2048.
     */
    public int getWidth() {
        //Full image width (four tiles wide)
        if (tempPageData != null) {
            return tempPageData.basePixelWidth << 2;
        } else {
            return 1;
        }
    }

    /**
     * Configures the three paints used by the masks. It runs on every draw and only re-applies the
     * same settings. The hole paint's DST_IN mode with alpha 0 multiplies the mask's alpha by zero
     * wherever a polygon is filled.
     */
    public void initDataToDrawGray() {
        mLightPaintStroke.setAntiAlias(true);
        mLightPaintStroke.setStyle(Paint.Style.STROKE);

        mLightPaintStroke.setColor(Color.BLACK);
        mLightPaintStroke.setAlpha(10);

        mLightPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        mLightPaint.setAntiAlias(true);
        mLightPaint.setAlpha(0);
        mGrayPaint.setColor(Color.BLACK);

        mGrayPaint.setAlpha(127);
        mPaintTest.setColor(Color.BLUE);
    }

    /**
     * Zooms the view to the selected article. It rebuilds the page's polygon list, selects the
     * polygons of articleID, computes bounds with scale factors shrunk by 1%, and hands the image
     * and view boxes to the touch listener. Does nothing when the article has no polygons, such as
     * before the article XML arrives. Runs after each tile is stored.
     */
    public void initForHighLightArticle(RectF rectCurrentBitmapPos,
                                        Rect rectOfImagePart, int tag) {
        initListAllPolygonInPage();
        HitResult result = new HitResult();
        RectF rectCurPolysmall = new RectF();
        RectF retRectBack = new RectF();
        setCurListPolygon(articleID, listAllPolygonInPage);
        if (curListPolygonWillDraw == null
                || curListPolygonWillDraw.size() == 0) {
            return;
        }
        calculateRectPoly(0.99f * xScaleFactor, 0.99f * yScaleFactor,
                rectCurrentBitmapPos, rectOfImagePart, rectCurPolysmall,
                curListPolygonWillDraw, retRectBack);
        setDataForArticleResult(result, 2,
                articleID, pageIndex, true, rectCurPolysmall, retRectBack);
        String sizee = retRectBack.toShortString();
        clipHighLightView.touchListener.zoomToRect(rectCurPolysmall, retRectBack);
    }

    //Collects the polygons of all articles on the page
    public void initListAllPolygonInPage() {
        // Does nothing without page data and an article index, leaving any earlier list as it is.
        // Each article is cast to ArticleArea, and its positions are appended in article order.
        if (tempPageData != null && tempPageData.articleIndex != null) {
            if (listAllPolygonInPage != null)
                listAllPolygonInPage.clear();
            else
                listAllPolygonInPage = new ArrayList<ArticlePositions>();
            if (tempPageData.articleIndex != null) {
                for (int i = 0; i < tempPageData.articleIndex.articles.size(); i++) {
                    listAllPolygonInPage
                            .addAll(((ArticleArea) tempPageData.articleIndex.articles.get(i)).positions);

                }
            }
        }
    }

    /**
     * Returns the index of the first polygon in listOther that contains the clicked point,
     * converted to page units, or -1 when none does or the list is null.
     */
    public int isOtherPolygon(RectF rectCurrentBitmapPos,
                              Rect rectOfImagePart, ArrayList<ArticlePositions> listOther,
                              float xClickOnView, float yClickOnView) {
        PointF poClickPosOnImage = new PointF();
        poClickPosOnImage = calculatePosionOnImage(rectCurrentBitmapPos,
                rectOfImagePart, xClickOnView, yClickOnView);
        if (listOther == null) return -1;
        int sizeOther = listOther.size();
        for (int i = 0; i < sizeOther; i++) {
            if (listOther.get(i).containsPoint(poClickPosOnImage.x, poClickPosOnImage.y)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Once page data exists, posts any missing tile requests. Before that, makes sure the page XML
     * request is queued at priority 100, re-prioritising it if it is already waiting. Requires
     * startDownloadPageXML to have run, so that pageListener exists.
     */
    public void moveToOnScreen() {
        synchronized (lockObject) {
            if (tempPageData != null) {
                postImageRequests();
            } else {
                TaskQueue queue = TaskQueue.instance;
                if (queue.contains(pageListener.request)) {
                    queue.setPriority(pageListener.request, 100);
                } else {
                    queue.add(pageListener.request, 100);
                }
            }
        }
    }

    /**
     * Returns false only when the click lands inside one of the selected article's polygons; no
     * selection, or a click elsewhere, gives true.
     */
    public boolean onClick(Rect rectOfImagePart,
                           RectF rectCurrentBitmapPos, float xClickOnView, float yClickOnView) {
        if (curListPolygonWillDraw == null) {
            return true;
        }
        int posOtherPoly = isOtherPolygon(rectCurrentBitmapPos, rectOfImagePart,
                curListPolygonWillDraw, xClickOnView, yClickOnView);
        if (posOtherPoly == -1) return true;
        return false;
    }

    /**
     * Picks the tablet or phone layout, reads the clip parameters from the intent, wires the
     * view's zoom model and touch listener, then starts the edition download that drives the rest
     * of the load chain.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenConfig.detectTablet(this);
        if (ScreenConfig.isTablet) {
            setContentView(R.layout.activity_article_detail_clip_highlight_tablet);
        } else {
            setContentView(R.layout.activity_article_detail_clip_highlight);
        }
        final Intent intent = getIntent();
        if (intent != null) {
            isCallFrom = intent.getIntExtra(
                    "jp.belralin.dxviewer.intent.extra.CALL_FROM_ACTIVITY", -1);
            articleID = intent.getStringExtra("STR_GROUP_ID");
            menID = intent.getStringExtra("STR_MEN_ID");
            rootUrl = intent.getStringExtra("STR_MAGAZINE_URL");
            clipKind = intent.getIntExtra("STR_CLIP_KIND", 0);
            rootXMLUrl = rootUrl;

            pageName = intent.getStringExtra("STR_PAGE_NAME");
            titleHeadline = intent
                    .getStringExtra("STR_TITLE_HEADLINE");
            // Splits the magazine URL: for base/dir/M1.xml, magazineID becomes M1 and rootUrl
            // becomes base/dir/. rootXMLUrl keeps the full URL for the article screen. Both steps
            // expect a non-empty URL ending in the ID followed by .xml.
            if (rootUrl.length() > 0) {
                magazineID = rootUrl
                        .substring(rootUrl.lastIndexOf("/") + 1,
                                rootUrl.lastIndexOf(".xml"));
            }
            if (rootUrl.length() > 0) {
                rootUrl = rootUrl.substring(0,
                        rootUrl.lastIndexOf(magazineID + ".xml"));
            }
            mediaID = intent.getStringExtra("STR_MEDIA_ID");

            newsCategoryNameLv1 = intent
                    .getStringExtra("NEWS_CATEGOLY_NAME_LV1");
            newsCategoryNameLv2 = intent
                    .getStringExtra("NEWS_CATEGOLY_NAME_LV2");
            movie_flag = intent.getStringExtra("MOVIE_FLAG");
            // The magazine and media IDs are stored in shared static config, and the root URL in
            // preferences under ServerRootURL.
            ScreenConfig.instance.selectedCourseId = magazineID;
            ScreenConfig.currentLanguage = mediaID;
            PrefsStore.putString("ServerRootURL", rootUrl);
        }

        tvArticle = (TextView) findViewById(R.id.article_text);
        btnBack = (ImageButton) findViewById(R.id.back_btn);
        relTopBar = (RelativeLayout) findViewById(R.id.top_bar);
        llFooterClip = (LinearLayout) findViewById(R.id.llFooterClip);
        lnArticle = (LinearLayout) findViewById(R.id.linearlayout_goto_article_detail);
        imgArticle = (ImageView) findViewById(R.id.thumbnail_path);
        lnPrint = (LinearLayout) findViewById(R.id.ln_print);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The article-text button is hidden when the edition date, derived from the magazine ID,
        // comes before the media's text start date. Otherwise a movie flag of "1" swaps in the
        // movie icon.
        String textDate = ServerInfoUtils.toDashedDate(magazineID);
        if (!ServerInfoUtils.isAfterTextStartDate(mediaID, textDate)) {
            lnArticle.setVisibility(View.GONE);
        } else {
            if (movie_flag != null && movie_flag.equals("1")) {
                imgArticle.setImageDrawable(getResources().getDrawable(R.drawable.wako_icon_circle_big));
            }
        }

        clipHighLightView = (ClipHighLightView) findViewById(R.id.clip_article_hightlight_view);

        progressBar = (LinearLayout) findViewById(R.id.progressBarRelative);
        // Set true while the progress bar is shown; the tile listener sets it back to false when
        // it hides the bar.
        ScreenConfig.isLandscape = true;
        progressBar.setVisibility(View.VISIBLE);
        clipHighLightView.activity = this;
        // Any old touch listener and zoom model are reset and replaced so zooming starts fresh.
        // The new model is shared with the listener and set to the view's aspect before the first
        // refresh.
        if (clipHighLightView.touchListener != null) {
            clipHighLightView.touchListener.resetZoom();
            clipHighLightView.touchListener = null;
        }
        clipHighLightView.touchListener = new ClipTouchListener(
                clipHighLightView.activity, clipHighLightView);
        if (clipHighLightView.zoomModel != null) {
            clipHighLightView.zoomModel.reset();
            clipHighLightView.zoomModel = null;
        }
        clipHighLightView.zoomModel = new ZoomModel(clipHighLightView,
                clipHighLightView);
        clipHighLightView.touchListener.zoomModel = clipHighLightView.zoomModel;
        clipHighLightView.zoomModel.reset();
        clipHighLightView.setOnTouchListener(clipHighLightView.touchListener);
        clipHighLightView.updateLayout(clipHighLightView.getWidth(),
                clipHighLightView.getHeight());
        clipHighLightView.zoomModel.zoomState = clipHighLightView.aspect;
        clipHighLightView.zoomModel.update();
        clipHighLightView.zoomModel.notifyChanged();
        clipHighLightView.refresh();
        wifi = new NetworkMonitor(this);
        // Reads the edition XML from the cache only; its listener continues the chain.
        startDownloadProductID(true);

        // Logs the screen view with the media, edition, page, headline and category names.
        AnalyticsTracker.trackFirebaseEvent(
                this,
                "クリップ_紙面ハイライト表示",
                mediaID,
                magazineID,
                pageName,
                titleHeadline,
                null,
                newsCategoryNameLv1,
                newsCategoryNameLv2,
                null);

        lnArticle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only after loading finishes, when the progress bar is GONE. It logs the
                // tap, opens the article detail screen with the full magazine XML URL, and closes
                // this screen.
                if (progressBar != null
                        && progressBar.getVisibility() == View.GONE) {
                    AnalyticsTracker.trackFirebaseEvent(
                            ClipHighLightActivity.this
                                    .getApplicationContext(),
                            "クリップ_紙面ハイライト表示_テキストボタンタップ",
                            mediaID,
                            magazineID,
                            pageName,
                            titleHeadline,
                            null,
                            newsCategoryNameLv1,
                            newsCategoryNameLv2,
                            null);

                    Intent intent = new Intent(
                            getApplicationContext(),
                            ClipArticleDetailViewPagerActivity.class);
                    intent.putExtra("STR_GROUP_ID", articleID);
                    intent.putExtra("STR_PAGE_NAME", pageName);
                    intent.putExtra("STR_MAGAZINE_URL", rootXMLUrl);
                    startActivity(intent);
                    finish();
                }
            }
        });

        lnPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Prints the page with the highlight by joining the sixteen detail tiles and
                // overlaying a mask built for the whole page. Returns early when the table is
                // missing or the first detail tile has not arrived.
                if (bitmaps == null || bitmaps.length <= 0) {
                    return;
                }
                List<Bitmap> tileBitmaps = Arrays
                        .asList(bitmaps[2]);
                Bitmap bm = combineImagesIntoOne(tileBitmaps);

                if (bm == null) {
                    return;
                }
                Bitmap mbm = Bitmap.createBitmap(bm.getWidth(),
                        bm.getHeight(), Bitmap.Config.ARGB_8888);
                // The current zoom and offsets are saved so the view can be restored after
                // printing.
                float zoomLevel = clipHighLightView.zoomModel.zoom;
                float xf = clipHighLightView.zoomModel.offsetX;
                float yf = clipHighLightView.zoomModel.offsetY;

                // At any zoom other than 1 the view is reset first, so bitmapPos and imagePart
                // cover the whole page and the mask lines up with the joined tiles.
                if (clipHighLightView.zoomModel.zoom != 1f) {
                    clipHighLightView.zoomModel.reset();
                    clipHighLightView
                            .updateLayout(clipHighLightView.getWidth(),
                                    clipHighLightView.getHeight());

                    clipHighLightView.zoomModel.zoomState = clipHighLightView.aspect;
                    clipHighLightView.zoomModel.update();
                    clipHighLightView.zoomModel.notifyChanged();
                    clipHighLightView.refresh();
                }

                // Tag 0 sets isDrawPolygon and clears the side flags. The mask is left in the
                // bitmapGray field.
                drawPDFPolygon(new Canvas(),
                        clipHighLightView.bitmapPos,
                        clipHighLightView.imagePart,
                        clipHighLightView.getWidth(),
                        clipHighLightView.getHeight(), 0);
                if (bitmapGray != null) {
                    // The mask is in view pixels. extractThumbnail scales and centre-crops it to
                    // the size of the joined tiles, and scaleBitmap then redraws it at that size.
                    bitmapGray = ThumbnailUtils.extractThumbnail(bitmapGray, bm.getWidth(), bm.getHeight());
                    bitmapGray = scaleBitmap(bitmapGray, bm.getWidth(),
                            bm.getHeight());
                    final Canvas canvas = new Canvas(mbm);
                    canvas.drawBitmap(bm, 0, 0, null);
                    canvas.drawBitmap(bitmapGray, 0, 0, null);
                    // Prints the composite of page and mask, fitted to the paper and titled with
                    // the app name.
                    PrintHelper printHelper = new PrintHelper(
                            ClipHighLightActivity.this);
                    printHelper.setScaleMode(PrintHelper.SCALE_MODE_FIT);
                    printHelper.printBitmap(getString(R.string.app_name), mbm);
                }

                // Restores the saved zoom and offsets and lays out the view again.
                if (zoomLevel != 1f) {
                    clipHighLightView.zoomModel.zoom = zoomLevel;
                    clipHighLightView.zoomModel.offsetX = xf;
                    clipHighLightView.zoomModel.offsetY = yf;
                    clipHighLightView
                            .updateLayout(clipHighLightView.getWidth(),
                                    clipHighLightView.getHeight());

                    clipHighLightView.zoomModel.zoomState = clipHighLightView.aspect;
                    clipHighLightView.zoomModel.update();
                    clipHighLightView.zoomModel.notifyChanged();
                    clipHighLightView.refresh();
                }
            }
        });
    }

    /**
     * Cancels the two XML requests, then stops the tile downloads and frees every tile bitmap.
     */
    @Override
    public void onDestroy() {
        cancelProductXmlRequest();
        cancelPageXmlRequest();
        cleanUp();
        super.onDestroy();
    }

    /**
     * Double-tap handling. Returns type 0 when the page has no polygons and type 1 when the tap
     * misses the selected article. While zoomed in, a tap on the article returns the result
     * without setting a type here. At zoom 1, a tap on the article reselects it, computes bounds
     * shrunk by 1%, turns on the tag's highlight, and returns type 2 with both boxes.
     */
    public HitResult onDoubleTap(Rect rectOfImagePart,
                                 RectF rectCurrentBitmapPos, float xClickOnView, float yClickOnView, int tag) {
        String curArticleID = articleID;
        HitResult result = new HitResult();
        if (rectCurrentBitmapPos.contains(xClickOnView, yClickOnView)) {
            result.inside = true;
        }

        int posOtherPolygon = -1;
        RectF rectCurPolySmall = new RectF();
        RectF rectFBack = new RectF();
        initDataToDrawGray();
        // Assumes the article index has arrived; only its article list is checked for null.
        if (tempPageData.articleIndex.articles == null) {
            result.type = 0;
            return result;
        }
        if (listAllPolygonInPage == null) initListAllPolygonInPage();
        if (listAllPolygonInPage.size() == 0) {
            result.type = 0;
            return result;
        }

        posOtherPolygon = isOtherPolygon(rectCurrentBitmapPos,
                rectOfImagePart, curListPolygonWillDraw, xClickOnView,
                yClickOnView);

        if (clipHighLightView.zoomModel.zoom != 1) {
            if (curListPolygonWillDraw == null) {
                setDisableDrawPolygon();
                result.type = 1;
                return result;
            } else {
                if (posOtherPolygon == -1
                        || posOtherPolygon >= curListPolygonWillDraw.size()) {
                    result.type = 1;
                    return result;
                }
                return result;
            }
        } else {
            // With no selection, isOtherPolygon returns -1, so the size check is never reached on
            // a null list.
            if (posOtherPolygon == -1
                    || posOtherPolygon >= curListPolygonWillDraw.size()) {
                result.type = 1;
                return result;
            }
        }
        setCurListPolygon(curArticleID, listAllPolygonInPage);
        calculateRectPoly(0.99f * xScaleFactor, 0.99f * yScaleFactor,
                rectCurrentBitmapPos, rectOfImagePart, rectCurPolySmall,
                curListPolygonWillDraw, rectFBack);
        setEnableDrawPolygon(true, tag);
        setDataForArticleResult(result, 2,
                curArticleID, pageIndex, true, rectCurPolySmall, rectFBack);
        return result;

    }

    //Selects the polygons that belong to the given article
    public void setCurListPolygon(String articleID, ArrayList<ArticlePositions> allPolygonInPage) {
        // A null page list leaves the previous selection in place.
        if (allPolygonInPage == null) return;
        int sizePolyOnPage = allPolygonInPage.size();
        ArrayList<ArticlePositions> curListPolygonWillDrawTemp = new ArrayList<ArticlePositions>();
        // A null article ID yields an empty selection. Matching ignores case, and the article's
        // polygons keep their page order.
        if (articleID != null) {
            for (int i = 0; i < sizePolyOnPage; i++) {
                String polyArt = allPolygonInPage.get(i).name != null ? allPolygonInPage.get(i).name : ""; //A missing article ID counts as empty
                if (polyArt.equalsIgnoreCase(articleID)) {
                    curListPolygonWillDrawTemp.add(allPolygonInPage.get(i));
                }
            }
        }
        // The existing list object is cleared and refilled rather than replaced.
        if (curListPolygonWillDraw != null) {
            curListPolygonWillDraw.clear();
        } else {
            curListPolygonWillDraw = new ArrayList<ArticlePositions>();
        }
        curListPolygonWillDraw.addAll(curListPolygonWillDrawTemp);
    }

    /**
     * Fills a hit result. The rectangles are stored as passed: viewRect as targetBounds and
     * imageRect as bounds.
     */
    public void setDataForArticleResult(HitResult result, int type, String articleId, int pageIndex, boolean inside, RectF imageRect, RectF viewRect) {
        result.type = type;
        result.inside = inside;
        result.text = articleId;
        result.pageIndex = pageIndex;
        result.targetBounds = viewRect;
        result.bounds = imageRect;
    }

    public void setDisableDrawPolygon() {
    }

    /**
     * Sets the flag for tag 0, for -1, or for any other tag (the right flag). The flags are
     * static, so every instance shares them.
     */
    public void setEnableDrawPolygon(boolean isDrawPolygon, int tag) {
        if (tag == 0) ClipHighLightActivity.isDrawPolygon = isDrawPolygon;
        else if (tag == -1) ClipHighLightActivity.isDrawPolygonLeft = isDrawPolygon;
        else isDrawPolygonRight = isDrawPolygon;
    }

    /**
     * Starts the load chain with the edition XML at priority 100; isLoadDataFromAsset limits the
     * read to the cache.
     */
    public void startDownloadProductID(boolean isLoadDataFromAsset) {
        requestInternetProductIDInProgress = true;
        productXMLRequest = new ServerXmlRequest(magazineID);
        productXMLRequest.keepOnError = true;
        productXMLRequest.cacheOnly = isLoadDataFromAsset;
        productXMLRequest.wrapStream = false;
        productXMLListener = new ProductIDXmlListener();
        productXMLRequest.addListener(productXMLListener);
        TaskQueue.instance.add(productXMLRequest, 100);
    }

    /**
     * Sets removing first, so any tile arriving later is recycled. Tile requests are posted only
     * once page data exists, so without it there is nothing to cancel. Otherwise each pending tile
     * request is cancelled and dequeued, the list is cleared, and all tiles are recycled.
     */
    public void stop() {
        synchronized (lockObject) {
            removing = true;
            if (tempPageData == null) {
                return;
            }
            for (ImageListener listener : imageListeners) {
                if (listener.request != null) {
                    listener.request.cancel();
                    TaskQueue.instance.remove(listener.request);
                    listener.request = null;
                }
            }
            imageListeners.clear();
            freeBitmapHashTable();
        }
    }

    /**
     * Receives the edition XML and picks the page to show.
     */
    public class ProductIDXmlListener implements DownloadListener {

        private ProductIDXmlListener() {
        }

        private void onExceptionProductXMLRequest(Exception ex) {
            ex.printStackTrace();
        }

        @Override
        public void onException(Exception ex) {
            // Every failure shows the load-error alert, whose button finishes the activity. The
            // exception type only decides the extra logging: an unresolved host is first swapped
            // for a timeout, an HTTP status error logs nothing more, and a message of ERR_404
            // prints the stack trace.
            synchronized (lockObject) {
                DialogUtil
                        .showAlert(
                                ClipHighLightActivity.this,
                                getResources()
                                        .getString(
                                                R.string.msgReLoadDataFail_Title),
                                getResources()
                                        .getString(
                                                R.string.msg_incorrect_card_subscription),
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();
                                    }
                                });
                if (ex instanceof UnknownHostException) {
                    // Treat an unresolved host like a timeout
                    ex = new SocketTimeoutException();
                }

                if (ex instanceof HttpStatusException) {
                    return;
                } else if (ex.getMessage() != null && ex.getMessage().equals("ERR_404")) {
                    onExceptionProductXMLRequest(ex);
                }
            }
        }

        @Override
        public void onHavingData(Object data) {
            synchronized (lockObject) {
                // Missing data is logged and ends in the same alert.
                if (data == null) {
                    onExceptionProductXMLRequest(new Exception(
                            "jp.belralin.dxviewer.intent.extra.DATA_NULL_EXCEPTION"));
                    DialogUtil
                            .showAlert(
                                    ClipHighLightActivity.this,
                                    getResources()
                                            .getString(
                                                    R.string.msgReLoadDataFail_Title),
                                    getResources()
                                            .getString(
                                                    R.string.msg_incorrect_card_subscription),
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            finish();
                                        }
                                    });
                } else {
                    internetProductXML = (EditionSummary) data;
                    // Finds the first page whose men ID equals menID, ignoring case: for pages A,
                    // B, C and menID b the index is 1. If even the last page does not match, the
                    // alert is shown and loading stops. With an empty page list the loop does not
                    // run, and pageIndex keeps its current value.
                    if (internetProductXML.pages.size() > 0) {
                        for (int i = 0; i < internetProductXML.pages.size(); i++) {
                            if (menID
                                    .equalsIgnoreCase(internetProductXML.pages
                                            .get(i).menId)) {
                                pageIndex = i;
                                break;
                            } else {
                                if (i == internetProductXML.pages.size() - 1) {
                                    DialogUtil
                                            .showAlert(
                                                    ClipHighLightActivity.this,
                                                    getResources()
                                                            .getString(
                                                                    R.string.msgReLoadDataFail_Title),
                                                    getResources()
                                                            .getString(
                                                                    R.string.msg_incorrect_card_subscription),
                                                    new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            finish();
                                                        }
                                                    });
                                    return;
                                }
                            }
                        }

                    }
                    // Add ID to list loading
                    ContentManager.getInstance().addToDownloadList(magazineID);
                    // The page XML URL joins rootUrl and the page's xmlLocation. The page size
                    // stored next later yields the scale factors.
                    pageUrl = rootUrl
                            + internetProductXML.pages.get(pageIndex).xmlLocation;

                    wholePageWidthInFloat = internetProductXML.pageWidth;
                    wholePageHeightInFloat = internetProductXML.pageHeight;
                    // The page XML is read from the cache only.
                    startDownloadPageXML(true);
                }
            }

        }
    }

    /**
     * Receives the parsed page XML, then starts the article and tile loads.
     */
    public class PageXMLListener implements DownloadListener {
        PageDownloadTask request;

        private PageXMLListener() {
        }

        private void unregisterWithRequest() {
            if (request == null) {
                return;
            }
            request.removeListener(this);
            request = null;
        }

        @Override
        public void onException(Exception ex) {
            // Any page XML failure shows the load-error alert that closes the activity.
            DialogUtil
                    .showAlert(
                            ClipHighLightActivity.this,
                            getResources()
                                    .getString(
                                            R.string.msgReLoadDataFail_Title),
                            getResources()
                                    .getString(
                                            R.string.msg_incorrect_card_subscription),
                            new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            });


        }

        @Override
        public void onHavingData(Object data) {
            // Null data is handled as a failure.
            if (data == null) {
                onException(new Exception("jp.belralin.dxviewer.intent.extra.DATA_NULL_EXCEPTION"));
                return;
            }
            tempPageData = (ArticleInfo) data;
            clipHighLightView.updateLayout(clipHighLightView.getWidth(), clipHighLightView.getHeight());
            clipHighLightView.refresh();
            // The article-area request is queued before the tiles; it needs pageIndex, which the
            // edition listener has already set.
            startDownloadArticleDetail(pageIndex);
            // Image pixels per page unit: a 512-pixel base tile gives a 2048-pixel image, and a
            // 1024-unit page width then gives xScaleFactor 2.
            xScaleFactor = (tempPageData.basePixelWidth << 2)
                    / wholePageWidthInFloat;
            yScaleFactor = (tempPageData.basePixelHeight << 2)
                    / wholePageHeightInFloat;
            imageUrl = rootUrl + tempPageData.directory;

            float xTemp = xScaleFactor;
            float yTemp = yScaleFactor;
            String imaUrlTemp = imageUrl;
            String pageNameTemp = tempPageData.id;

            // The tile table must exist before moveToOnScreen, which reads it through getBitmap
            // while posting requests. The listener then detaches from its request.
            initBitmapTable();
            moveToOnScreen();
            unregisterWithRequest();
        }
    }

    /**
     * Receives the article-area XML and attaches it to the page data.
     */
    public class ArticleDataListener implements DownloadListener {
        ArticleListTask request;

        private ArticleDataListener() {
        }

        @Override
        public void onException(Exception ex) {
            ex.printStackTrace();
        }

        @Override
        public void onHavingData(Object data) {
            // Null data is ignored, and without page data there is nothing to attach it to.
            if (data == null) {
                return;
            }
            synchronized (lockObject) {
                if (tempPageData == null) {
                    return;
                }

                String name = tempPageData.id;

                tempPageData.articleIndex = (ArticleIndex) data;
                // The label view is updated on the UI thread with the edition's label.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvArticle.setText(internetProductXML.label);
                    }
                });

                // Polygons are built and the article selected only the first time. Later arrivals
                // keep the existing lists.
                if (listAllPolygonInPage == null) {
                    initListAllPolygonInPage();
                    setCurListPolygon(articleID, listAllPolygonInPage);
                }

                // Unless stop has run, tile requests are posted again; tiles already loaded or
                // pending are skipped.
                if (!removing) {
                    moveToOnScreen();
                    return;
                }
            }
        }

    }

    /**
     * Listener for the request made by startDownloadViewerXml.
     */
    public class ViewerDataListener implements DownloadListener {
        ViewerRequest request;

        @Override
        public void onException(Exception ex) {
        }

        @Override
        public void onHavingData(Object data) {
            if (data == null) {
                return;
            }
            ArticleList list = (ArticleList) data;
        }
    }

    /**
     * Listener for one tile download. Its level, row and column name the slot of the tile table
     * that the bitmap fills.
     */
    public class ImageListener implements DownloadListener {
        // Tile position: level, row and column
        int level;
        int row;
        int col;
        TileDownloadTask request;
        /**
         * Default priority; postRequest replaces it with the level's priority.
         */
        int priority = 50;

        private ImageListener() {
        }

        @Override
        public void onException(Exception ex) {
            // A failed tile leaves the pending list. Only a failure of the level-0 base tile shows
            // the alert that closes the activity, since draw paints nothing without that tile.
            synchronized (lockObject) {
                imageListeners.remove(this);
                if (level == 0 && row == 0 && col == 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtil
                                    .showAlert(
                                            ClipHighLightActivity.this,
                                            getResources()
                                                    .getString(
                                                            R.string.msgReLoadDataFail_Title),
                                            getResources()
                                                    .getString(
                                                            R.string.msg_incorrect_card_subscription),
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    finish();
                                                }
                                            });
                        }
                    });
                }
            }
        }

        @Override
        public void onHavingData(Object data) throws Exception {
            if (data == null) {
                // For a null level-0 tile, the view still zooms to the article and the progress
                // bar is hidden before the failure path runs.
                if (level == 0 && row == 0 && col == 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initForHighLightArticle(
                                    clipHighLightView.bitmapPos,
                                    clipHighLightView.imagePart, 2);
                            progressBar.setVisibility(View.GONE);
                            ScreenConfig.isLandscape = false;
                        }
                    });
                }
                onException(new Exception("Data is null"));
                return;
            }

            try {
                synchronized (lockObject) {

                    // A listener missing from the list means stop has already cleared it, so the
                    // bitmap is recycled at once.
                    if (!imageListeners.contains(this)) {
                        ((Bitmap) data).recycle();
                        imageListeners.remove(this);
                    } else {
                        // While removing, the tile is recycled instead of stored.
                        if (!removing)
                            try {
                                setBitmap(level, row, col, (Bitmap) data);
                            } catch (Exception e) {
                                e.getMessage();
                            }
                        else {
                            ((Bitmap) data).recycle();
                        }
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                // The progress bar hides once at most 11 listeners remain pending.
                                // When all 17 tiles (one base and sixteen detail) were posted,
                                // that means at least six have finished. The check runs on the UI
                                // thread, after this listener has left the list.
                                if (imageListeners.size() > 11
                                        || progressBar.getVisibility() != View.VISIBLE)
                                    return;
                                progressBar.setVisibility(View.GONE);
                                ScreenConfig.isLandscape = false;
                                isFirstHighLight = true;
                            }
                        });
                        imageListeners.remove(this);
                    }
                }
            } catch (OutOfMemoryError e) {
                // On running out of memory the tile is recycled, and the error is rethrown wrapped
                // in an Exception.
                Bitmap bitmapTemp = (Bitmap) data;
                if (!bitmapTemp.isRecycled()) {
                    bitmapTemp.recycle();
                }
                e.printStackTrace();
                throw new Exception(e);
            }
        }


    }
}
