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
    public ArrayList           pageItems = new ArrayList();

    public boolean isPortrait = false;
    public ArticleListResult magazine;

    public final ObjectPool loadLock = new ObjectPool(4);

    public ThumbnailAdapter2 adapter;
    public ViewerFragment viewerController;
    public Activity hostActivity;

    public String magazineDir;
    public String selectedPageId;

    public final void rebuildItems() {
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

        if ((this.isPortrait || viewerController.forceLandscape) == false) {
            dp = 220;// Value means dp for widtgh
        } else {
            if (this.isPortrait) {
                dp = 110;// Value means dp
            } else {
                dp = 130;// Value means dp
            }
        }

        setLayoutDirection(LAYOUT_DIRECTION_RTL);

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics metrics = new DisplayMetrics();

        windowManager.getDefaultDisplay().getMetrics(metrics);
        float margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
        int size = metrics.widthPixels;
        final int widthValue = (int) ((float) size / margin);

        columns = widthValue;
        margin = (float) metrics.widthPixels - (columns * margin);
        margin = (float) (int) margin / (float) (columns + 1);
        setPadding((int) margin, 0, (int) margin, 0);
        setNumColumns(columns);

        setStretchMode(GridView.STRETCH_COLUMN_WIDTH);

        requestLayout();

        invalidate();

        if (this.pageItems != null) {
            this.pageItems.clear();
            ScreenConfig.downloadQueue.clear();
        } else {
            this.pageItems = new ArrayList();
        }

        this.viewerController.viewerView.getSpread(0);

        //
        if (this.magazine.pageDirectionRight) {

            int unpairedPageId;
            PageSize tmpContent;

            if(((this.isPortrait || viewerController.forceLandscape) == false) ) {

                for (int xxl = 0; xxl < this.viewerController.viewerView.mSpreads.length; xxl++) {

                    DoublePageView spread = this.viewerController.viewerView.getSpread(xxl);

                    if (spread.leftPage != null) {
                        unpairedPageId = spread.leftPage.pageIndex;

                        tmpContent = (PageSize) this.magazine.pages.get(unpairedPageId);
                        ScreenConfig.downloadQueue.add(0, Integer.valueOf(tmpContent.pageNumber));

                    } else {
                        tmpContent = null;
                    }
                    PageSize tmpContent2 = null;
                    if (spread.rightPage != null) {
                        unpairedPageId = spread.rightPage.pageIndex;

                        tmpContent2 = (PageSize) this.magazine.pages.get(unpairedPageId);
                        ScreenConfig.downloadQueue.add(0, Integer.valueOf(tmpContent2.pageNumber));
                    }

                    if ((xxl == 0) || (xxl == this.viewerController.viewerView.mSpreads.length - 1)) {
                        this.pageItems.add(new Pair(tmpContent, null));
                    } else {
                        this.pageItems.add(new Pair(tmpContent2, tmpContent));
                    }
                }

            } else {

                for (int xxls = 0; xxls < this.magazine.pages.size(); xxls++) {
                    if (((ScreenConfig.instance.items.size() == 0))) {
                        this.pageItems.add(new Pair((PageSize) this.magazine.pages.get(xxls), null));
                        continue;
                    }
                    for (int sl = 0; sl < ((ScreenConfig.instance.items.size())); sl++) {
                        if (((((PageSize) this.magazine.pages.get(xxls)).title.equals(((SectionRef) ScreenConfig.instance.items.get(sl)).id)))) {
                            this.pageItems.add(new Pair((PageSize) this.magazine.pages.get(xxls), null));
                            ScreenConfig.downloadQueue.add(Integer.valueOf(((PageSize) this.magazine.pages.get(xxls)).pageNumber));
                        }
                    }
                }
            }

        } else {

            if(((this.isPortrait || viewerController.forceLandscape) == false) ) {

                for (int xxl = this.viewerController.viewerView.mSpreads.length -1; xxl >= 0; xxl--) {

                    DoublePageView spread = this.viewerController.viewerView.getSpread(xxl);

                    PageSize tmpContent;
                    int unpairedPageId;

                    if (spread.leftPage != null) {
                        unpairedPageId = spread.leftPage.pageIndex;

                        tmpContent = (PageSize) this.magazine.pages.get(unpairedPageId);
                        ScreenConfig.downloadQueue.add(0, Integer.valueOf(tmpContent.pageNumber));

                    } else {
                        tmpContent = null;
                    }
                    PageSize tmpContent2 = null;
                    if (spread.rightPage != null) {
                        unpairedPageId = spread.rightPage.pageIndex;

                        tmpContent2 = (PageSize) this.magazine.pages.get(unpairedPageId);
                        ScreenConfig.downloadQueue.add(0, Integer.valueOf(tmpContent2.pageNumber));
                    }

                    if ((xxl == 0) || (xxl == this.viewerController.viewerView.mSpreads.length -1)) {
                        this.pageItems.add(new Pair(tmpContent, null));
                    } else {
                        this.pageItems.add(new Pair(tmpContent2, tmpContent));
                    }
                }

            } else {

                for (int xxls = ((this.magazine.pages.size())) - 1; xxls >= 0; xxls--) {
                    if (((ScreenConfig.instance.items.size() == 0))) {
                        this.pageItems.add(new Pair((PageSize) this.magazine.pages.get(xxls), null));
                        continue;
                    }
                    for (int sl = 0; sl < ((ScreenConfig.instance.items.size())); sl++) {
                        if (((((PageSize) this.magazine.pages.get(xxls)).title.equals(((SectionRef) ScreenConfig.instance.items.get(sl)).id)))) {
                            this.pageItems.add(new Pair((PageSize) this.magazine.pages.get(xxls), null));
                            ScreenConfig.downloadQueue.add(Integer.valueOf(((PageSize) this.magazine.pages.get(xxls)).pageNumber));
                        }
                    }
                }
            }

        }

        this.adapter = new ThumbnailAdapter2(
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
        request.keepOnError = true;
        callback.request  = request;
        callback.owner = ThumbnailHorizontalListView.this;
        request.addListener(callback);
        TaskQueue.instance.add(request, 100);

    }

}
