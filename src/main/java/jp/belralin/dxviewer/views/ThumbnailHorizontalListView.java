/*
 * Grid of page thumbnails laid out right-to-left and fed from a ViewerFragment. loadMagazine
 * stores the controller, activity and directory, then queues an ArticleRequest whose
 * ViewerCallback points back at this view. rebuildItems sizes columns from the screen width and
 * refills pageItems with Pair entries, taken either from the viewer's spreads or from single pages
 * filtered by the configured sections. It also refills ScreenConfig.downloadQueue with page
 * numbers and wraps the list in a new PageThumbnailAdapter. rebuildItems needs viewerController
 * and magazine to be set before it runs.
 */
package jp.belralin.dxviewer.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import app.sync.ViewerCallback;
import app.config.ScreenConfig;
import app.download.ArticleRequest;
import app.model.ArticleListResult;
import app.model.PageSize;
import app.callback.ObjectPool;
import app.section.SectionRef;
import app.ui.TaskQueue;
import app.viewer.ViewerFragment;

public class ThumbnailHorizontalListView extends GridView {

    public final AtomicInteger   loadState = new AtomicInteger(0);
    public final AtomicBoolean cancelled         = new AtomicBoolean(false);
    /**
     * Untyped list of Pair entries. first is the PageSize to show; second is the partner page in a
     * spread, or null.
     */
    public ArrayList           pageItems = new ArrayList();

    public boolean isPortrait = false;
    public ArticleListResult magazine;

    public final ObjectPool loadLock = new ObjectPool(4);

    public PageThumbnailAdapter adapter;
    public ViewerFragment viewerController;
    public Activity hostActivity;

    public String magazineDir;
    public String selectedPageId;

    public final void rebuildItems() {
        // Recomputed from the controller, which replaces the launch value that loadMagazine
        // stored.
        this.isPortrait = this.viewerController.getOrientation() == Configuration.ORIENTATION_PORTRAIT;

        {
            //
            // 選択されているページの位置を探す
            //
            int focusMove = 0;
            String focusId = this.selectedPageId;

            for (int i = 0; i < this.pageItems.size(); i++) {
                if (((Pair) this.pageItems.get(i)).first != null && ((PageSize) ((Pair) this.pageItems.get(i)).first).id != null && ((PageSize) ((Pair) this.pageItems.get(i)).first).id.equalsIgnoreCase(focusId)) {
                    focusMove = i;
                    break;
                }
            }

            if ((this.magazine.pageDirectionRight)) {
                focusMove = this.pageItems.size() - focusMove;
            }
        }

        int columns    = 0;
        // サムネイル幅 (dp)
        int dp         = 220;

        Context context = this.getContext();

        // Target thumbnail width in dp: 220 in landscape without forceLandscape, 110 in portrait,
        // and 130 in landscape with forceLandscape.
        if ((this.isPortrait || viewerController.forceLandscape) == false) {
            dp = 220;// Value means dp for widtgh
        } else {
            if (this.isPortrait) {
                dp = 110;// Value means dp
            } else {
                dp = 130;// Value means dp
            }
        }

        // Right-to-left direction puts grid position 0 at the right edge.
        setLayoutDirection(LAYOUT_DIRECTION_RTL);

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics metrics = new DisplayMetrics();

        windowManager.getDefaultDisplay().getMetrics(metrics);
        // Width in pixels; columns is how many whole thumbnails fit. For example, 1080 px at
        // density 3 with 110 dp gives 330 px, and 1080 / 330 truncates to 3 columns.
        float margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
        int size = metrics.widthPixels;
        final int widthValue = (int) ((float) size / margin);

        columns = widthValue;
        // The leftover width is split into columns + 1 gaps, used as left and right padding.
        // Continuing the example: 1080 - 990 = 90, 90 / 4 = 22.5, and the cast to int at
        // setPadding gives 22 px on each side.
        margin = (float) metrics.widthPixels - (columns * margin);
        margin = (float) (int) margin / (float) (columns + 1);
        setPadding((int) margin, 0, (int) margin, 0);
        setNumColumns(columns);

        setStretchMode(GridView.STRETCH_COLUMN_WIDTH);

        requestLayout();

        invalidate();

        // The item list and the shared download queue are emptied together, so both are rebuilt
        // from scratch below.
        if (this.pageItems != null) {
            this.pageItems.clear();
            ScreenConfig.downloadQueue.clear();
        } else {
            this.pageItems = new ArrayList();
        }

        this.viewerController.viewerView.getSpread(0);

        //
        if (this.magazine.pageDirectionRight) {

            int pageIndex;
            PageSize leftContent;

            // Spread mode walks spreads forward. Each page number is pushed to the front of
            // downloadQueue, so the queue ends in reverse visiting order. The first and last
            // spreads become single-page items from their left page; the others store (right,
            // left).
            if(((this.isPortrait || viewerController.forceLandscape) == false) ) {

                for (int spreadIndex = 0; spreadIndex < this.viewerController.viewerView.mSpreads.length; spreadIndex++) {

                    DoublePageView spread = this.viewerController.viewerView.getSpread(spreadIndex);

                    if (spread.leftPage != null) {
                        pageIndex = spread.leftPage.pageIndex;

                        leftContent = this.magazine.pages.get(pageIndex);
                        ScreenConfig.downloadQueue.add(0, Integer.valueOf(leftContent.pageNumber));

                    } else {
                        leftContent = null;
                    }
                    PageSize rightContent = null;
                    if (spread.rightPage != null) {
                        pageIndex = spread.rightPage.pageIndex;

                        rightContent = this.magazine.pages.get(pageIndex);
                        ScreenConfig.downloadQueue.add(0, Integer.valueOf(rightContent.pageNumber));
                    }

                    if ((spreadIndex == 0) || (spreadIndex == this.viewerController.viewerView.mSpreads.length - 1)) {
                        this.pageItems.add(new Pair(leftContent, null));
                    } else {
                        this.pageItems.add(new Pair(rightContent, leftContent));
                    }
                }

            } else {

                // With no configured sections, every page is listed and none is queued. Otherwise
                // a page is listed and queued once for each section whose id equals its title, so
                // a title matching two sections appears twice.
                for (int position = 0; position < this.magazine.pages.size(); position++) {
                    if (((ScreenConfig.instance.items.size() == 0))) {
                        this.pageItems.add(new Pair(this.magazine.pages.get(position), null));
                        continue;
                    }
                    for (int sectionIndex = 0; sectionIndex < ((ScreenConfig.instance.items.size())); sectionIndex++) {
                        if (((this.magazine.pages.get(position).title.equals(((SectionRef) ScreenConfig.instance.items.get(sectionIndex)).id)))) {
                            this.pageItems.add(new Pair(this.magazine.pages.get(position), null));
                            ScreenConfig.downloadQueue.add(Integer.valueOf(this.magazine.pages.get(position).pageNumber));
                        }
                    }
                }
            }

        } else {

            if(((this.isPortrait || viewerController.forceLandscape) == false) ) {

                // Same spread handling as above, but the spreads are walked from last to first.
                for (int spreadIndex = this.viewerController.viewerView.mSpreads.length -1; spreadIndex >= 0; spreadIndex--) {

                    DoublePageView spread = this.viewerController.viewerView.getSpread(spreadIndex);

                    PageSize leftContent;
                    int pageIndex;

                    if (spread.leftPage != null) {
                        pageIndex = spread.leftPage.pageIndex;

                        leftContent = this.magazine.pages.get(pageIndex);
                        ScreenConfig.downloadQueue.add(0, Integer.valueOf(leftContent.pageNumber));

                    } else {
                        leftContent = null;
                    }
                    PageSize rightContent = null;
                    if (spread.rightPage != null) {
                        pageIndex = spread.rightPage.pageIndex;

                        rightContent = this.magazine.pages.get(pageIndex);
                        ScreenConfig.downloadQueue.add(0, Integer.valueOf(rightContent.pageNumber));
                    }

                    if ((spreadIndex == 0) || (spreadIndex == this.viewerController.viewerView.mSpreads.length -1)) {
                        this.pageItems.add(new Pair(leftContent, null));
                    } else {
                        this.pageItems.add(new Pair(rightContent, leftContent));
                    }
                }

            } else {

                // Same section filtering as above, with pages taken in reverse order.
                for (int position = ((this.magazine.pages.size())) - 1; position >= 0; position--) {
                    if (((ScreenConfig.instance.items.size() == 0))) {
                        this.pageItems.add(new Pair(this.magazine.pages.get(position), null));
                        continue;
                    }
                    for (int sectionIndex = 0; sectionIndex < ((ScreenConfig.instance.items.size())); sectionIndex++) {
                        if (((this.magazine.pages.get(position).title.equals(((SectionRef) ScreenConfig.instance.items.get(sectionIndex)).id)))) {
                            this.pageItems.add(new Pair(this.magazine.pages.get(position), null));
                            ScreenConfig.downloadQueue.add(Integer.valueOf(this.magazine.pages.get(position).pageNumber));
                        }
                    }
                }
            }

        }

        // Only stored in the field; this method does not call setAdapter. The last flag is true
        // for single-page mode.
        this.adapter = new PageThumbnailAdapter(
                this.viewerController,
                this.hostActivity,
                this.pageItems,
                this.magazineDir,
                this.isPortrait,
                this.isPortrait || viewerController.forceLandscape);
    }

    public ThumbnailHorizontalListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }



    /**
     * hostActivity is kept from the first call only. isLaunch is held as isPortrait until
     * rebuildItems recomputes it.
     */
    public final void loadMagazine(final ViewerFragment controller, final Activity activity, final String magazineDir, final String selectedPageId, final boolean isLaunch) {
        if(this.hostActivity == null) {
            this.hostActivity = activity;
        }

        this.isPortrait = isLaunch;
        this.viewerController = controller;

        this.magazineDir         = magazineDir;
        this.selectedPageId   = selectedPageId;

        // 読み込み要求を生成してキューに登録する
        final ArticleRequest request = new ArticleRequest(magazineDir);
        final ViewerCallback callback = new ViewerCallback();
        // The callback gets both the request and its owner before being added as a listener, so it
        // has them when first called. The request is queued at priority 100.
        request.keepOnError = true;
        callback.request  = request;
        callback.owner = ThumbnailHorizontalListView.this;
        request.addListener(callback);
        TaskQueue.instance.add(request, 100);

    }

}
