/*
 * Builds the list of page thumbnails for a viewer and turns a tap on one into a page jump. Every
 * row is made ahead of time: the constructor and notifyDataSetChanged call addItem for each page
 * pair in order, storing one ItemLayoutView per position in holders and the thumbnail drawables in
 * drawables. getView then returns the stored row. Each thumbnail's ImageTouchListener shares
 * touchDownY, touchUpY and moved on this adapter and calls openPage. openPage moves the
 * ViewerFragment's ViewerView and may close the host activity.
 */
package jp.belralin.dxviewer.views;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import app.config.ScreenConfig;
import jp.belralin.dxviewer.R;
import layout.LayoutUtils;
import app.model.PageSize;
import prefs.PrefsStore;
import app.viewer.ControllerAnimatorListener;
import app.viewer.ViewerFragment;

public final class PageThumbnailAdapter extends BaseAdapter {
    public float touchDownY;
    public float touchUpY;

    /**
     * Set once the current gesture has moved; shared by the touch listeners of all rows of this
     * adapter.
     */
    public boolean moved;
    public final Activity activity;

    /**
     * Holds one Pair of drawables per page whose first entry is non-null, with a null second for
     * single pages. Pages with a null first add nothing here, so its indices can differ from list
     * positions.
     */
    public ArrayList drawables;

    public final boolean hidePageNumber;
    /**
     * Holds one ItemLayoutView per page in page order, so each index equals a list position;
     * getView relies on this.
     */
    public ArrayList holders;
    public final String referer;

    public final boolean reverse;

    public final String serverRootUrl;

    public final ViewerFragment viewer;

    /**
     * Pairs of PageSize: first is the main page and second, possibly null, is the page drawn in
     * the badge view.
     */
    public final ArrayList pages;
    /**
     * Shared 120x150 bitmaps handed to every thumbnail drawable; each stays null if its resource
     * fails to decode or scale, since failures are only logged.
     */
    public Bitmap error;
    public Bitmap placeholder;

    public PageThumbnailAdapter(ViewerFragment viewer, Activity activity, ArrayList pages, String referer, boolean hidePageNumber, boolean reverse) {
        super();
        this.moved = false;
        this.hidePageNumber = hidePageNumber;
        this.reverse = reverse;
        this.viewer = viewer;
        this.activity = activity;
        this.pages = pages;
        pages.size();
        this.referer = referer;
        this.holders = new ArrayList();
        this.drawables = new ArrayList();
        try {
            Bitmap bitmap = BitmapFactory.decodeResource(activity.getApplicationContext().getResources(), R.drawable.loading_img);
            this.placeholder = Bitmap.createScaledBitmap(bitmap, 120, 150, false);
            bitmap.recycle();
        }
        catch(Throwable throwable) {
            throwable.printStackTrace();
        }

        try {
            Bitmap bitmap = BitmapFactory.decodeResource(activity.getApplicationContext().getResources(), R.drawable.no_wait_img);
            this.error = Bitmap.createScaledBitmap(bitmap, 120, 150, false);
            bitmap.recycle();
        }
        catch(Throwable throwable1) {
            throwable1.printStackTrace();
        }

        // Read once into a final field, so a changed ServerRootURL preference only applies to a
        // new adapter. An absent key gives an empty root, and URLs are then the thumbnail path
        // alone.
        this.serverRootUrl = PrefsStore.prefs.getString("ServerRootURL", "");
        for(int i = 0; i < this.pages.size(); ++i) {
            this.addItem(i);
        }

    }

    /**
     * Builds the row for the page pair at position and appends it to holders. Callers must go
     * through positions in ascending order from an empty or matching holders list, because holders
     * is indexed by position.
     */
    public void addItem(int position) {
        Pair page = (Pair)this.pages.get(position);
        ItemLayoutView controls = new ItemLayoutView(this.activity.getApplicationContext(), this.reverse);
        // A pair without a main page yields a blank row with no drawable, no touch listener and no
        // drawables entry.
        if(page.first == null) {
            controls.titleText.setText("");
            controls.iconView.setBackgroundDrawable(new BitmapDrawable());
            this.holders.add(controls);
            return;
        }
        String primaryUrl = "";
        // The URL is the server root followed by the thumbnail path, and stays empty when the id
        // or path is null. For example, a root ending in S01/ with path p1.jpg gives S01/p1.jpg,
        // or S02/p1.jpg for the primary style while syncing.
        if(((PageSize) page.first).id != null && ((PageSize) page.first).thumbnailUrl != null) {
            StringBuilder builder = new StringBuilder();
            String mPrimaryUrl = this.serverRootUrl;
            // While syncing, pages of the primary style are loaded from the S02 root.
            if (ScreenConfig.isSyncing && ((PageSize) page.first).id.equals(ScreenConfig.primaryStyle.id)) {
                mPrimaryUrl= mPrimaryUrl.replace("S01", "S02");
            }
            builder.append(mPrimaryUrl);
            builder.append(((PageSize) page.first).thumbnailUrl);
            primaryUrl = builder.toString();
        }

        ZoomImageDrawable mImageViewDrawable = new ZoomImageDrawable(controls.iconView, this.activity);
        if (((PageSize) page.first).title == null) {
            controls.titleText.setText("");
        } else {
            controls.titleText.setText(((PageSize) page.first).title);
        }
        mImageViewDrawable.fallbackBitmap = this.placeholder;
        mImageViewDrawable.imageView.postInvalidate();
        mImageViewDrawable.cachedBitmap = this.error;
        mImageViewDrawable.setSource(this.referer, primaryUrl);
        mImageViewDrawable.loading = false;
        mImageViewDrawable.refresh();

        controls.iconView.setImageDrawable(mImageViewDrawable);
        controls.iconView.setOnTouchListener(new ImageTouchListener(this, position));
        // Without a second page the number area is GONE when hidePageNumber is set, and otherwise
        // INVISIBLE so it keeps its space. A second page makes it and the divider visible.
        controls.container.setVisibility((this.hidePageNumber ? View.GONE : View.INVISIBLE));
        controls.divider.setVisibility(View.GONE);
        ZoomImageDrawable pageData = null;
        if(page.second != null) {
            controls.container.setVisibility(View.VISIBLE);
            controls.divider.setVisibility(View.VISIBLE);
            String secondaryUrl = "";
            if(((PageSize) page.second).id != null && ((PageSize) page.second).thumbnailUrl != null) {
                StringBuilder builder = new StringBuilder();
                String syncServerRootUrl = this.serverRootUrl;
                if (ScreenConfig.isSyncing && ((PageSize) page.second).id.equals(ScreenConfig.primaryStyle.id)) {
                    syncServerRootUrl = syncServerRootUrl.replace("S01", "S02");
                }
                builder.append(syncServerRootUrl);
                builder.append(((PageSize)page.second).thumbnailUrl);
                secondaryUrl = builder.toString();
            }
            if (((PageSize)page.second).title == null) {
                controls.subtitleText.setText("");
            } else {
                controls.subtitleText.setText(((PageSize) page.second).title);
            }
            pageData = new ZoomImageDrawable(controls.badgeView, this.activity);
            pageData.fallbackBitmap = this.placeholder;
            pageData.imageView.postInvalidate();
            pageData.cachedBitmap = this.error;
            pageData.setSource(this.referer, secondaryUrl);
            pageData.loading = false;
            pageData.refresh();
            controls.badgeView.setImageDrawable(pageData);
            // Both halves get a listener with the same position, so tapping either one opens the
            // same pair.
            controls.badgeView.setOnTouchListener(new ImageTouchListener(this, position));
        }

        controls.setTag(((PageSize) page.first).id);
        this.drawables.add(new Pair(mImageViewDrawable, pageData));
        this.holders.add(controls);
    }

    @Override
    public int getCount() {
        return this.pages != null ? this.pages.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return this.pages != null ? this.pages.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return this.pages != null ? ((long)position) : ((long)(-1));
    }

    /**
     * Jumps the viewer to the page pair at position. It first records the main page id in
     * ScreenConfig.appVersion. If that page is already current, it just closes the activity. While
     * the viewer is saving or already restored, it does nothing more. Page numbers start at 1, so
     * targets become 0-based with -1.
     */
    public void openPage(int position) {
        Activity activity = this.activity;
        ArrayList pages = this.pages;
        ScreenConfig.appVersion = ((PageSize) ((Pair) pages.get(position)).first).id;
        ViewerFragment context = this.viewer;
        if(ScreenConfig.appVersion.equals(context.viewerView.getCurrentPageId())) {
            context.isBookmarking = false;
            activity.finish();
            ViewerFragment.isReady = false;
            return;
        }
        // These returns come after appVersion is set, so a refused tap still changes it.
        if(context.isSaving) {
            return;
        }
        if(context.isRestored) {
            return;
        }
        Pair pair = (Pair)pages.get(position);
        // Spread branch, taken only when page numbers are shown and the order is not reversed; it
        // moves to findSpreadIndex of the target page rather than to a page index.
        if(!this.hidePageNumber && !this.reverse) {
            ViewerView viewerView = context.viewerView;
            DoublePageView currentSpread = viewerView.getSpread(viewerView.mCurrentPage.getIndex());
            ViewerView pagerView = context.viewerView;
            // With pageShift, forward moves pass 1 and backward moves pass 0 as the second
            // argument; the branch without pageShift passes the opposite values.
            if (pagerView.mCurrentPageList.pageShift) {
                int current_page = currentSpread.leftPage.pageIndex+1;
                int mSelectedArticleIdx = ((PageSize) pair.first).pageNumber;
                if (current_page < mSelectedArticleIdx) {
                    int spreadIndex = pagerView.findSpreadIndex(((PageSize) pair.first).pageNumber - 1);
                    pagerView.moveToPageAnimated(spreadIndex, 1);
                } else if (current_page <= mSelectedArticleIdx) {
                    return;
                } else if (currentSpread.rightPage == null) {
                    pagerView.moveToPageAnimated(pagerView.findSpreadIndex(((PageSize) pair.first).pageNumber - 1), 0);
                } else {
                    // Going back on a full spread, the target becomes the second page's number, or
                    // 1 if the pair has none. For example, on spread 5-6 with pair 2-3, 6 is above
                    // 3, so the viewer moves to the spread holding page 3.
                    mSelectedArticleIdx = pair.second == null ? 1 : ((PageSize) pair.second).pageNumber;
                    if (currentSpread.rightPage.pageIndex+1 <= mSelectedArticleIdx) {
                            return;
                    }
                    pagerView.moveToPageAnimated(pagerView.findSpreadIndex(mSelectedArticleIdx - 1), 0);
                }
            } else {
                int current_page = currentSpread.leftPage.pageIndex+1;
                int mSelectedArticleIdx = ((PageSize) pair.first).pageNumber;
                if (current_page < mSelectedArticleIdx) {
                    if (currentSpread.rightPage == null) {
                        pagerView.moveToPageAnimated(pagerView.findSpreadIndex(((PageSize) pair.first).pageNumber - 1), 0);
                    } else {
                        // Going forward on a full spread, the target is the second page if
                        // present, else the main one. On spread 3-4, a pair 4-5 moves to the
                        // spread of page 5, while a single page 4 returns with no move.
                        int targetPage = ((PageSize) (pair.second == null ? pair.first : pair.second)).pageNumber;
                        if (currentSpread.rightPage.pageIndex+1 >= targetPage) {
                            return;
                        }
                        pagerView.moveToPageAnimated(pagerView.findSpreadIndex(targetPage - 1), 0);
                    }
                }
                else {
                    if (current_page <= mSelectedArticleIdx) {
                        return;
                    }
                    pagerView.moveToPageAnimated(pagerView.findSpreadIndex(mSelectedArticleIdx - 1), 1);
                }
            }
        }
        else {
            // Single-page branch, for hidden page numbers or reversed order: the index pageNumber
            // - 1 goes straight to moveToPageAnimated. A target equal to the current page moves
            // nothing but still reaches the closing block.
            ViewerView viewerView = context.viewerView;
            if (viewerView.mCurrentPageList.pageShift) {
                int current_page = viewerView.mCurrentPage.getIndex() + 1;
                int mSelectedArticleIdx = ((PageSize) pair.first).pageNumber;
                if (current_page < mSelectedArticleIdx) {
                    mSelectedArticleIdx -=1;
                    viewerView.moveToPageAnimated(mSelectedArticleIdx, 1);
                } else {
                    current_page =  viewerView.mCurrentPage.getIndex() + 1;
                    mSelectedArticleIdx = ((PageSize) pair.first).pageNumber;
                    if (current_page > mSelectedArticleIdx) {
                        viewerView.moveToPageAnimated(mSelectedArticleIdx - 1, 0);
                    }
                }
            } else {
                int current_page = viewerView.mCurrentPage.getIndex() + 1;
                int mSelectedArticleIdx = ((PageSize) pair.first).pageNumber;
                if (current_page < mSelectedArticleIdx) {
                    mSelectedArticleIdx -=1;
                    viewerView.moveToPageAnimated(mSelectedArticleIdx, 0);
                } else {
                    current_page = viewerView.mCurrentPage.getIndex() + 1;
                    mSelectedArticleIdx = ((PageSize) pair.first).pageNumber;
                    if(current_page > mSelectedArticleIdx) {
                        viewerView.moveToPageAnimated(mSelectedArticleIdx - 1, 1);
                    }
                }
            }
        }
        // The thumbnail activity closes after a jump only when the viewer's pageIndex is 0. In
        // that case isRestored is set, which makes later openPage calls return early, and the
        // sliding panel is snapped with a zero-length animation.
        if(context.pageIndex == 0) {
            context.isRestored = true;
            ObjectAnimator anim;
            // The panel's y is the adjusted screen height, less a footer, the menu button height
            // and one inset. With controls on a created view, the footer is the measured footer
            // height and the inset is topInset. With controls before the view exists, there is no
            // footer and the inset is bottomInset. Without controls, the footer is
            // customFooterHeight and the inset is topInset.
            if(context.showControls) {
                if (context.isViewCreated) {
                    anim = ObjectAnimator.ofFloat(context.slidingPanel, "y", new float[]{context.slidingPanel.getY(), ((float) (LayoutUtils.adjustHeight(context.activity, ScreenConfig.getScreenHeight() - context.footerLayout.getMeasuredHeight()) - context.menuButton.getMeasuredHeight() - context.topInset))});
                } else {
                    anim = ObjectAnimator.ofFloat(context.slidingPanel, "y", new float[]{context.slidingPanel.getY(), ((float) (LayoutUtils.adjustHeight(context.activity, ScreenConfig.getScreenHeight()) - context.menuButton.getMeasuredHeight() - context.bottomInset))});
                }
            } else {
                anim = ObjectAnimator.ofFloat(context.slidingPanel, "y", new float[]{context.slidingPanel.getY(), ((float) (LayoutUtils.adjustHeight(context.activity, ScreenConfig.getScreenHeight() - context.customFooterHeight) - context.menuButton.getMeasuredHeight() - context.topInset))});
            }
            anim.addListener(new ControllerAnimatorListener(context, 0));
            anim.setDuration(0L);
            anim.start();
            context.isBookmarking = false;
            activity.finish();
            ViewerFragment.isReady = false;
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if(this.holders.size() > 0) {
            view= (ItemLayoutView) this.holders.get(position);
            view.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        if(this.holders == null) {
            this.holders = new ArrayList();
        }
        this.holders.clear();
        if(this.drawables == null) {
            this.drawables = new ArrayList();
        }
        for(int i = 0; i < this.drawables.size(); ++i) {
            try {
                ((ZoomImageDrawable)((Pair)this.drawables.get(i)).first).destroy();
                if(((Pair)this.drawables.get(i)).second != null) {
                    ((ZoomImageDrawable)((Pair)this.drawables.get(i)).second).destroy();
                }
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
        this.drawables.clear();
        for(int i = 0; i < this.pages.size(); ++i) {
            this.addItem(i);
        }

        super.notifyDataSetChanged();
    }
}
