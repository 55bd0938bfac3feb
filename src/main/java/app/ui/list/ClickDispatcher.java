/*
 * Routes clicks from many list views through one listener. type picks the branch and fixes the
 * class that target must have, and position is the row index captured when the listener was built.
 * A type paired with the wrong target fails with ClassCastException at click time, and any
 * unlisted type, negatives included, falls to the viewer-thumbnail branch. Types 1, 3 and 4 store
 * the row's group id in the static PlaybackState.currentCategoryId before notifying their
 * adapter's listener. Other branches forward the click to a listener, start an ACTION_VIEW intent,
 * or update a selection dialog.
 */
package app.ui.list;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import listener.ItemClickedListener;
import dialog.DateFilterDialogBuilder;
import app.filter.DateSelectListener;
import app.callback.ErrorListener;
import app.viewer.ViewerFragment;

import com.ralrorel.app.PlaybackState;
import com.ralrorel.app.data.DialogCheckedModels;
import com.ralrorel.app.data.RegionalModels;
import com.ralrorel.app.data.SelectValueModels;
import com.ralrorel.app.data.pojo.Article;

import jp.belralin.dxviewer.views.ViewerView;

import java.util.ArrayList;

public final class ClickDispatcher implements View.OnClickListener {
   public final int type;
   public final Object target;
   public final int position;

   /**
    * The argument order is position, type, target, which differs from the field order;
    * VideoListAdapter passes (position, 10, holder).
    */
   public ClickDispatcher(int position, int type, Object target) {
      this.type = type;
      this.target = target;
      this.position = position;
   }

   @Override
   public final void onClick(View v) {
      switch(this.type) {
         // Hands the whole articles list plus the index to the listener, which looks up the
         // clicked item itself.
         case 0:
            ((RecommendAdapter)this.target).listener.onClickItemArticle(
                ((RecommendAdapter)target).articles, position);
            break;
         case 1:
            ArticleItemViewHolder holder = (ArticleItemViewHolder)this.target;
            String value = ((Article) holder.adapter.articles
                .get(position))
                .getGroupId();
            PlaybackState.currentCategoryId = value;
            value = ((Article) holder.adapter.articles
                .get(this.position))
                .getPublishDateDisplay();
            // The display date must contain at least two hyphens and a third part of at least two
            // characters, as in YYYY-MM-DD. Otherwise split or substring throws before the
            // listener is reached, though PlaybackState has already been updated.
            String[] dSplit = value.split("-");

            String year = dSplit[0];
            String month = dSplit[1];
            String day = dSplit[2].substring(0, 2);

            holder.adapter
                .listener
                .onClickItemcategory(
                      holder.adapter.articles, this.position);

            break;
         case 2:
            SimpleItemViewHolder holder2 = (SimpleItemViewHolder)this.target;
            // The row's getTitleHeadlineRuby value is parsed as the URI of an ACTION_VIEW intent,
            // started from the adapter's context.
            holder2.adapter.context.startActivity(new Intent("android.intent.action.VIEW",
               Uri.parse(((Article) holder2.adapter.articles
                  .get(this.position))
                  .getTitleHeadlineRuby())));

            break;
         case 3:
            ArticleTextViewHolder holder3 = (ArticleTextViewHolder)this.target;
            value = ((Article) holder3.adapter.articles
                .get(this.position))
                .getGroupId();
            PlaybackState.currentCategoryId = value;
            value = ((Article) holder3.adapter.articles
                .get(this.position))
                .getPublishDateDisplay();

            // The same date precondition as type 1 applies; a malformed date stops the click after
            // the category id has been stored.
            String[] dSplit2 = value.split("-");
            String spl_y = dSplit2[0];
            String spl_m = dSplit2[1];
            String spl_d = dSplit2[2].substring(0, 2);

            holder3.adapter
                .listener
                .onClickItemcategory(
                      holder3.adapter.articles, this.position);
            break;
         case 4:
            ArticleCardViewHolder holder4 = (ArticleCardViewHolder)this.target;
            value = ((Article) holder4.adapter.articles
                .get(this.position))
                .getGroupId();

            PlaybackState.currentCategoryId = value;
            value = ((Article) holder4.adapter.articles
                .get(this.position))
                .getPublishDateDisplay();

            String[] dSplit3 = value.split("-");
            String spl_y2 = dSplit3[0];
            String spl_m2 = dSplit3[1];
            String spl_d2 = dSplit3[2].substring(0, 2);
            holder4.adapter
                .listener
                .onClickItemcategory(
                      holder4.adapter.articles, this.position);
            break;
         case 5:
            SelectionListAdapter adapter = ((CheckedTextHolder)this.target)
                .owner;
            DateFilterDialogBuilder dialogBuilder = (DateFilterDialogBuilder)adapter.listener;
            // With no DateFilterDialogBuilder attached, the click does nothing.
            if (dialogBuilder != null) {
               // The clicked model comes from the list adapter's items, but the checked flags are
               // written to the builder's own items, matched by id.
               DialogCheckedModels model = (DialogCheckedModels)((ArrayList)adapter.items).get(this.position);

               int i;
               // Leaves checked exactly the entries whose id equals the clicked one and clears all
               // others; entries with duplicate ids stay checked together.
               for(i = 0; i < ((ArrayList)dialogBuilder.items).size(); ++i) {
                  if (model.getId()
                      .equals((
                         (DialogCheckedModels)((ArrayList)
                            dialogBuilder.items)
                               .get(i)
                      )
                         .getId())) {

                     ((DialogCheckedModels)((ArrayList)dialogBuilder.items)
                        .get(i))
                        .setChecked(true);

                  } else {

                     ((DialogCheckedModels)((ArrayList)dialogBuilder.items)
                        .get(i))
                        .setChecked(false);
                  }
               }

               ((SelectionListAdapter)dialogBuilder.adapter).notifyDataSetChanged();
               ((DateSelectListener)dialogBuilder.listener).onClick(model, this.position);

               // The list is refreshed and the selection reported before the dialog closes; a
               // dialog that is already hidden is left as it is.
               Dialog dialog = (Dialog)dialogBuilder.dialog;
               if (dialog.isShowing()) {
                  dialog.dismiss();
                  return;
               }
            }

            return;
         case 6:
            BookPageAdapter bookPageAdapter = (BookPageAdapter)this.target;
            bookPageAdapter.pageListener.onClicked(v, this.position);
            return;
         case 7:
            ItemClickedListener checkListener = ((ArticleListAdapter)this.target).onItemListener;
            if (checkListener == null) {
               return;
            }

            checkListener.onClicked(v, this.position);
            return;
         case 8:
            RegionalAdapter regionalAdapter = ((RegionalViewHolder)this.target).adapter;
            RegionalModels region = (RegionalModels)regionalAdapter.regions.get(this.position);
            regionalAdapter.listener.onClickItemRegional(region);
            return;
         case 9:
            SelectValueAdapter selectValueAdapter = (SelectValueAdapter)((SelectValueViewHolder)this.target).adapter;
            SelectValueModels selectValue = (SelectValueModels)selectValueAdapter.items.get(this.position);
            selectValueAdapter.activity.onClickItem(selectValue);
            return;
         case 10:
            ArticleViewHolder articleHolder = (ArticleViewHolder) this.target;
            VideoListAdapter articleAdapter = articleHolder.owner;

            articleAdapter.fragment.clickItemView(articleAdapter.articles, this.position);
            return;

         default:
            app.bookmark.ui.SectionAdapter thumbnailAdapter = (app.bookmark.ui.SectionAdapter) this.target;
            ViewerFragment viewerFragment = thumbnailAdapter.viewer;

            // Thumbnail taps are ignored while isResumed is already true, while the bottom
            // controls are not VISIBLE (0), or when the tapped page is already the selected one.
            if (viewerFragment.isResumed || viewerFragment.bottomControls.getVisibility() != 0) {
               return;
            }

            if (thumbnailAdapter.selectedIndex == this.position) {
               return;
            }

            ViewerFragment fragment = thumbnailAdapter.viewer;
            // isResumed is set before the move, so further thumbnail taps are rejected by the
            // check above until other code clears it.
            fragment.isResumed = true;
            ViewerView viewerView = fragment.viewerView;
            int pageIndex;
            // In spread mode the thumbnail position is turned into a spread index by
            // findSpreadIndex; in single-page mode it is used as is.
            if (viewerView.mIsSinglePage) {
               pageIndex = this.position;
            } else {
               pageIndex = viewerView.findSpreadIndex(this.position);
            }

            viewerView = thumbnailAdapter.viewer.viewerView;
            // The second moveToPage argument depends on both the reading direction and whether the
            // target lies after the selection. With pageDirectionRight set, selected 2 and tapped
            // 5 give 1; without it, the same taps give 0. A backward tap gives the reverse.
            if (viewerView.mCurrentPageList.pageDirectionRight) {
               if (thumbnailAdapter.selectedIndex < this.position) {
                  viewerView.moveToPage(pageIndex, 1);
               } else {
                  viewerView.moveToPage(pageIndex, 0);
               }
            } else if (thumbnailAdapter.selectedIndex < this.position) {
               viewerView.moveToPage(pageIndex, 0);
            } else {
               viewerView.moveToPage(pageIndex, 1);
            }

            ViewerFragment slider = thumbnailAdapter.viewer;
            // After the jump, the bottom controls slide out and become GONE, then functionListener
            // is called with the magazine id and the value 8.
            slider.bottomControls.startAnimation(slider.slideOutAnimation);
            slider.bottomControls.setVisibility(View.GONE);
            ((ErrorListener) slider.functionListener)
                .noticeFunctionCb("", slider.magazineId, 8, false);
            return;
      }
   }
}
