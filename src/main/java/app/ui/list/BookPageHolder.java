/*
 * Caches the views of one bookmark-list row so that an adapter can fill and restyle them without
 * searching the view tree again. It is a plain holder rather than a RecyclerView.ViewHolder, so it
 * fits tag-based view reuse. BookPageItemClickListener swaps the thumbnail image through it, and
 * CheckToggleListener flips its check box.
 */
package app.ui.list;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrorel.app.R;

public final class BookPageHolder {

    public final LinearLayout rowLayout;
    public final CheckBox checkBox;
    public final ImageView thumbnail;
    public final TextView titleView;
    public final TextView dateView;
    public final TextView pageView;
    public final TextView chapterView;
    public final ImageView starIcon;
    public final ImageView bookmarkIcon;
    public final TextView memoView;
    public final LinearLayout footer;

    /**
     * Each view is looked up once here. An id missing from the inflated layout leaves its field
     * null, and casting null succeeds, so the problem only shows when that field is first used.
     */
    public BookPageHolder(View view) {

        this.rowLayout = (LinearLayout) view.findViewById(R.id.d1_4layout_list_row);
        this.checkBox = (CheckBox) view.findViewById(R.id.d1_4check_upload_bookmarl_search_list);
        this.thumbnail = (ImageView) view.findViewById(R.id.d1_4image_book_fav);
        this.titleView = (TextView) view.findViewById(R.id.d1_4textView_book_title);
        this.dateView = (TextView) view.findViewById(R.id.d1_4textView_publishDate);
        this.pageView = (TextView) view.findViewById(R.id.d1_4textView_book_page);
        this.chapterView = (TextView) view.findViewById(R.id.d1_4textView_book_chapter);
        this.starIcon = (ImageView) view.findViewById(R.id.d1_4image_book_star);
        this.bookmarkIcon = (ImageView) view.findViewById(R.id.d1_4image_book_bookmerk);
        this.memoView = (TextView) view.findViewById(R.id.d1_4textView_book_memo);
        this.footer = (LinearLayout) view.findViewById(R.id.d1_4layout_list_footor);
    }
}
