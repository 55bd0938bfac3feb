/*
 * Handles taps on rows of three lists and picks its behaviour from kind. Kind 0 flips the star
 * flag of a bookmark entry in its adapter's item list, logs the change, swaps the thumbnail icon
 * and notifies the adapter's optional star listener. Any other kind disables the tapped row,
 * passes the page info to its adapter's click listener and starts a ClickDelayTimer that holds
 * this listener. owner and holder are stored as Object and cast per kind, so a mismatched pair
 * throws ClassCastException when clicked.
 */
package app.ui.list;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrorel.app.R;
import com.ralrorel.app.data.pojo.BookPageInfo;
import com.ralrorel.app.util.AnalyticsTracker;

public final class BookPageItemClickListener implements View.OnClickListener {

    /**
     * Only the bookmark constructor sets 0; the other constructor passes kind through, where 1
     * means ranking rows and any other value means book info rows.
     */
    public final int kind;

    public final Object owner;
    public final Object holder;
    public final BookPageInfo info;
    /**
     * Row index captured at bind time, used to fetch the current entry from the adapter's items.
     */
    public final int position;

    /**
     * ブックマーク一覧 お気に入り
     */
    public BookPageItemClickListener(BookPageAdapter owner, int position, BookPageInfo info, BookPageHolder holder) {
        this.kind = 0;
        this.owner = owner;
        this.position = position;
        this.info = info;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {

        switch (this.kind) {

            case 0:

                BookPageAdapter bookPageAdapter = (BookPageAdapter) this.owner;
                BookPageInfo pageInfo = (BookPageInfo) bookPageAdapter.items.get(this.position);
                // Any nonzero star becomes 0 and 0 becomes 1, so 2 also turns off. The branch
                // below reads the new value from info, which shows the toggle when info is the
                // same object as the list entry.
                pageInfo.setStar(info.getStar() == 0 ? 1 : 0);


                if (info.getStar() == 1) {

                    // The event label joins book, volume, chapter and page with no separator, and
                    // the page number becomes text through the + "" concatenation.
                    AnalyticsTracker.trackFirebaseEvent(bookPageAdapter.getContext(), "ブックマーク一覧画面_スター設定", info.getBookName(), null, info.getPageNumber() + "", info.getBookName() + info.getVolumeName() + info.getChapterName() + info.getPageNumber(), null, info.getVolumeName(), info.getChapterName(), null);
                    AnalyticsTracker.trackReproEvent("人間革命検索ブックマーク一覧画面_スタータップ", new EventParams(info));
                    ((BookPageHolder) this.holder).thumbnail.setImageDrawable(bookPageAdapter.getContext().getResources().getDrawable(R.drawable.btn36_favo_on));

                } else {

                    AnalyticsTracker.trackFirebaseEvent(bookPageAdapter.getContext(), "ブックマーク一覧画面_スター解除", info.getBookName(), null, info.getPageNumber() + "", info.getBookName() + info.getVolumeName() + info.getChapterName() + info.getPageNumber(), null, info.getVolumeName(), info.getChapterName(), null);
                    ((BookPageHolder) this.holder).thumbnail.setImageDrawable(bookPageAdapter.getContext().getResources().getDrawable(R.drawable.btn36_favo_off));
                }

                // The star listener is optional; when it is null, only the icon and the analytics
                // change.
                if (bookPageAdapter.starListener != null) {
                    // Passes the list entry at position, not the stored info object.
                    bookPageAdapter.starListener.onStarUpdated((BookPageInfo) bookPageAdapter.items.get(this.position), this.position);
                }

                break;
            case 1:
                PageRankingViewHolder bookPageViewHolder = (PageRankingViewHolder) this.holder;
                // Disabled before dispatch, so the view ignores further taps on the row until
                // something enables it again.
                bookPageViewHolder.container.setEnabled(false);

                ((PageRankingAdapter) this.owner).clickListener.onClickItem(info, this.position);

                ClickDelayTimer clickDelayTimer = new ClickDelayTimer(0, this);
                clickDelayTimer.start();
                break;
            default:
                MessageViewHolder messageViewHolder = (MessageViewHolder) this.holder;
                messageViewHolder.container.setEnabled(false);

                ((BookInfoAdapter) this.owner).clickListener.onClickItem(info, this.position);

                ClickDelayTimer clickDelayTimer2 = new ClickDelayTimer(1, this);
                clickDelayTimer2.start();
                break;
        }

    }


    /**
     * kind 1 は PageRankingAdapter の行、それ以外は BookInfoAdapter の行
     */
    public BookPageItemClickListener(RecyclerView.Adapter owner, RecyclerView.ViewHolder holder, BookPageInfo info, int position, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.holder = holder;
        this.info = info;
        this.position = position;
    }

}
