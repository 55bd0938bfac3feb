/*
 * Handles taps on a bookmark row: mode 0 deletes the bookmark, and any other mode jumps the viewer
 * to its page. Both paths stop while viewer.isResumed is set or the top controls are hidden, and
 * both set isResumed themselves, so it works as a busy flag shared with the viewer (a deletion clears it when
 * done, a jump when the controls' slide-out ends). Deletion runs
 * under the adapter's lock: it removes the row from the database and the list, resets the bookmark
 * icon and shifts selectedPosition. A jump moves the viewer, marks the row as selected and hides
 * the controls.
 */
package app.bookmark.ui;

import android.app.Activity;
import android.view.View;

import app.callback.ErrorListener;

import app.model.Database;
import app.model.Tag;

import app.viewer.ViewerFragment;

import jp.belralin.dxviewer.R;
import jp.belralin.dxviewer.views.DoublePageView;
import jp.belralin.dxviewer.views.SinglePageView;
import jp.belralin.dxviewer.views.ViewerView;

/**
 * mode 0: しおり削除, それ以外: しおりのページへ移動
 */
public final class BookmarkClickListener implements View.OnClickListener
{
    public final int mode;
    public final BookmarkAdapter parent;
    /**
     * The index captured when the row was bound; it no longer matches if earlier rows are removed
     * and this row is not rebound.
     */
    public final int position;

    public BookmarkClickListener(final BookmarkAdapter parent, final int position, final int mode)
    {
        this.mode = mode;
        this.parent = parent;
        this.position = position;
    }

    @Override
    public void onClick(View v)
    {
        switch(mode) {
            case 0:
                synchronized(parent.lock) {
                    final ViewerFragment viewer = parent.viewer;

                    if(viewer.isResumed || viewer.topControls.getVisibility() != View.VISIBLE) return;

                    viewer.isResumed = true;
                    // Guards against a position left over from a removal whose rows have not yet
                    // been rebound.
                    if(position >= parent.items.size()) {
                        viewer.isResumed = false;
                        return;
                    }
                    Tag  tag = (Tag) parent.items.get(position);
                    String tableName = "bookmarkLibs";
                    Activity activity = parent.activity;
                    // The row is matched on _id against tag.kind, so kind 42 gives the clause "_id
                    // = 42"; if zero rows are deleted, the list is left untouched.
                    String where = String.format("%s = %d", "_id", tag.kind);
                    Database.getInstance(activity);
                    if(Database.writeDb.delete(tableName, where, null) == 0) {
                        viewer.isResumed = false;
                        return;
                    }

                    parent.items.remove(position);
                    parent.notifyItemRemoved(position);

                    // Rebinds every row from the removed index to the end, so their listeners
                    // capture the shifted positions.
                    parent.notifyItemRangeChanged(position, parent.items.size() - position);

                    // しおりアイコンのdrawable切り替え
                    ViewerView viewerView = viewer.viewerView;

                    // Stays true unless the deleted bookmark's page number is the single page on
                    // screen or either page of the shown spread; only in that case is the icon
                    // reset.
                    boolean notSelected = true;
                    if(viewerView.mIsSinglePage) {
                        int pageIndex = viewerView.mCurrentPage.getIndex();
                        notSelected = (viewerView.getPageInfo(pageIndex).pageNumber != tag.order);
                    } else {
                        int spreadIndex = viewerView.mCurrentPage.getIndex();
                        DoublePageView dpv = viewerView.getSpread(spreadIndex);
                        SinglePageView lpv = dpv.leftPage;
                        if(lpv != null) {
                            notSelected = (viewerView.getPageInfo(lpv.pageIndex).pageNumber != tag.order);
                        }
                        SinglePageView rpv = dpv.rightPage;
                        if(rpv != null && notSelected) {
                            notSelected = (viewerView.getPageInfo(rpv.pageIndex).pageNumber != tag.order);
                        }
                    }
                    if(!notSelected) {
                        viewer.bookmarkIcon.setImageResource(R.drawable.btn_bookmark);
                    }

                    // selectedposition変更
                    if(position == parent.selectedPosition) {
                        // Keeps the highlight on the same bookmark: with the selection at 5,
                        // deleting row 2 moves it to 4, and deleting the selected row clears it to
                        // -1.
                        parent.selectedPosition = -1;
                    } else if(position < parent.selectedPosition) {
                        parent.selectedPosition -= 1;
                    }
                    viewer.isResumed = false;
                }
                return;
            default: {
                final ViewerFragment viewer = parent.viewer;

                if(viewer.isResumed || viewer.topControls.getVisibility() != View.VISIBLE) return;

                Tag tag = (Tag) parent.items.get(position);
                ViewerView viewerView = viewer.viewerView;

                // 表示中のページ番号と、移動が必要かを判定
                int currentNumber = -1;
                // In spread mode the left page is tested first, and the right page only when the
                // left one is absent or does not match; currentNumber keeps the last page number
                // read, or -1 if none was read.
                boolean needsMove;
                if(viewerView.mIsSinglePage) {
                    currentNumber = viewerView.getPageInfo(viewerView.mCurrentPage.getIndex()).pageNumber;
                    needsMove = (currentNumber != tag.order);
                } else {
                    DoublePageView dpv = viewerView.getSpread(viewerView.mCurrentPage.getIndex());
                    SinglePageView lpv = dpv.leftPage;
                    needsMove = lpv != null
                            && (currentNumber = viewerView.getPageInfo(lpv.pageIndex).pageNumber) != tag.order;
                    SinglePageView rpv = dpv.rightPage;
                    if(rpv != null && (lpv == null || needsMove)) {
                        currentNumber = viewerView.getPageInfo(rpv.pageIndex).pageNumber;
                        needsMove = (currentNumber != tag.order);
                    }
                }
                // Nothing happens when the bookmarked page is already on screen.
                if(!needsMove) return;

                viewer.isResumed = true;
                parent.notifyDataSetChanged();

                // Bookmark order is 1-based, so it becomes a 0-based page index and, for spreads,
                // is mapped to a spread index.
                int target = tag.order - 1;
                if(!viewerView.mIsSinglePage) {
                    target = viewerView.findSpreadIndex(target);
                }

                // 移動方向はページの並び順に合わせる
                if(viewerView.mCurrentPageList.pageDirectionRight) {
                    // The second argument is 0 when the target number is higher than the current
                    // one and 1 otherwise, and the two are swapped for a reversed page list: going
                    // from page 3 to page 10 passes 0, or 1 if the list is reversed.
                    viewerView.moveToPage(target, currentNumber < tag.order ? 1 : 0);
                } else {
                    viewerView.moveToPage(target, currentNumber < tag.order ? 0 : 1);
                }

                // The row jumped to becomes the highlighted row on the next bind.
                parent.selectedPosition = position;
                viewer.topControls.startAnimation(viewer.slideOutAnimation);
                viewer.topControls.setVisibility(View.GONE);
                ((ErrorListener) viewer.functionListener).noticeFunctionCb("", viewer.magazineId, 2, false);
                return;
            }
        }
    }
}
