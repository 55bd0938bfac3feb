/*
 * Binds a list of BookPageInfo entries to book_page_item rows, showing book, volume and chapter
 * names, page number, star state, icons driven by marker and memo, and cutout text. A
 * BookPageHolder is made once per inflated row and kept as the view tag for reuse. In mode 2 each
 * row's checkbox is live: a CheckChangeListener of kind 1 writes isChecked on the item and reports
 * the checked total through checkedListener. toggleStar flips an item's star and redraws the list.
 */
package app.ui.list;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.fragment.app.FragmentActivity;

import com.ralrorel.app.R;
import com.ralrorel.app.data.pojo.BookPageInfo;

import java.util.List;

import listener.CheckedCountListener;
import listener.ItemClickedListener;
import listener.StarUpdateListener;

public final class BookPageAdapter extends ArrayAdapter {
    public final LayoutInflater inflater;
    /**
     * The same list handed to ArrayAdapter; CheckChangeListener walks it to count checked entries,
     * so it must hold BookPageInfo objects.
     */
    public final List items;
    public final CheckedCountListener checkedListener;
    public final int mode;
    public StarUpdateListener starListener;
    public ItemClickedListener pageListener;

    public BookPageAdapter(FragmentActivity context, List data,
                           CheckedCountListener checkedListener,
                           int mode) {
        super(context, 0, data);
        this.items = data;
        inflater = LayoutInflater.from(context);
        this.checkedListener = checkedListener;
        this.mode = mode;
    }

    /**
     * Flips the star flag of the item at pos: 0 becomes 1, and any other value, such as 1 or 2,
     * becomes 0. notifyDataSetChanged then rebinds the rows, so the thumbnail shows the gold
     * drawable only where the value is now exactly 1.
     */
    public final void toggleStar(int pos) {
        BookPageInfo item = (BookPageInfo) items.get(pos);
        item.setStar(item.getStar() == 0 ? 1 : 0);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int pos, View recycledView, ViewGroup parent) {
        BookPageInfo bookPageInfo = (BookPageInfo) items.get(pos);
        BookPageHolder holder;

        if (null == recycledView) {
            recycledView = inflater.inflate(R.layout.book_page_item, parent,
                    false);
            holder = new BookPageHolder(recycledView);
            recycledView.setTag(holder);
        } else {
            holder = (BookPageHolder) recycledView.getTag();
        }
        // Initialize values
        holder.rowLayout.setOnClickListener(new ClickDispatcher(pos, 6, this));

        // The listener is attached before setChecked below. A recycled row that changes its check
        // state therefore writes to this row's item, not to the item the view showed before, and
        // each change recounts every checked item.
        holder.checkBox.setOnCheckedChangeListener(new CheckChangeListener(1, this, bookPageInfo));

        // Mode 2 shows the selection checkbox
        if (mode == 2) {
            holder.rowLayout.setBackground(null);
            holder.checkBox.setChecked(bookPageInfo.isChecked);
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.thumbnail.setEnabled(true);
            holder.thumbnail.setOnClickListener(new CheckToggleListener(holder, 0));
            holder.thumbnail.setOnClickListener(new CheckToggleListener(holder, 1));
            holder.rowLayout.setOnClickListener(new CheckToggleListener(holder, 2));
        } else {
            holder.thumbnail.setEnabled(true);
            holder.thumbnail.setOnClickListener(new BookPageItemClickListener(this, pos, bookPageInfo, holder));
        }
        holder.thumbnail.setVisibility(View.VISIBLE);
        if (bookPageInfo.getStar() == 1) {
            holder.thumbnail.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_star_gold_active));
        } else {
            holder.thumbnail.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_star_default));
        }
        // Each optional text view is hidden with GONE when its value is null or empty, so the row
        // collapses instead of keeping a blank line; a book name X is shown as (X).
        if (null != bookPageInfo.getBookName() && !bookPageInfo.getBookName().isEmpty()) {
            holder.titleView.setVisibility(View.VISIBLE);
            holder.titleView.setText("(" + bookPageInfo.getBookName() + ")");
        } else {
            holder.titleView.setVisibility(View.GONE);
        }

        if (null != bookPageInfo.getVolumeName() && !bookPageInfo.getVolumeName().isEmpty()) {
            holder.dateView.setVisibility(View.VISIBLE);
            holder.dateView.setText(bookPageInfo.getVolumeName());
        } else {
            holder.dateView.setVisibility(View.GONE);
        }

        if (null != bookPageInfo.getChapterName() && !bookPageInfo.getChapterName().isEmpty()) {
            holder.pageView.setVisibility(View.VISIBLE);
            holder.pageView.setText(bookPageInfo.getChapterName());
        } else {
            holder.pageView.setVisibility(View.GONE);
        }

        holder.chapterView
                .setText(String.valueOf(bookPageInfo.getPageNumber()) + "ページ");
        // TextUtils.isEmpty treats null as empty, so each icon appears only for a non-null,
        // non-empty string.
        holder.bookmarkIcon.setVisibility(
                TextUtils.isEmpty(bookPageInfo.getMarker()) ? View.GONE
                        : View.VISIBLE);
        holder.starIcon.setVisibility(
                TextUtils.isEmpty(bookPageInfo.getMemo()) ? View.GONE
                        : View.VISIBLE);

        if (!TextUtils.isEmpty(bookPageInfo.getCutoutText())) {
            holder.footer.setVisibility(View.VISIBLE);
            holder.memoView.setText(bookPageInfo.getCutoutText());

        } else {
            holder.footer.setVisibility(View.GONE);
        }

        return recycledView;
    }

}
