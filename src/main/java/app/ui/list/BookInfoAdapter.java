/*
 * Shows BookPageInfo entries in MessageViewHolder rows: book and volume on one line, chapter and
 * page on the next, then a short message. Each bind attaches a BookPageItemClickListener of kind
 * 2, built from the adapter, holder, entry and position.
 */
package app.ui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrorel.app.data.pojo.BookPageInfo;

import java.util.ArrayList;

public final class BookInfoAdapter extends RecyclerView.Adapter<MessageViewHolder> {
    public BookPageSelectListener clickListener;

    public final Context context;

    public final ArrayList items;

    public BookInfoAdapter(Context context, ArrayList<BookPageInfo> arrayList) {
    	this.context = context;
        this.items = arrayList;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        // Entries are cast to BookPageInfo, so the list must hold only that type.
        BookPageInfo bookPageInfo = (BookPageInfo) this.items.get(position);
        if (bookPageInfo != null) {
            // Example: book "B", volume "V2", chapter "C3" and page 7 give the lines "B V2" and
            // "C3 7ページ". A null part prints as "null".
            String firstChar = bookPageInfo.getBookName() + " " + bookPageInfo.getVolumeName();
            String secondChar = bookPageInfo.getChapterName() + " " + bookPageInfo.getPageNumber() + "ページ";
            holder.titleText.setText(firstChar);
            holder.subtitleText.setText(secondChar);
            holder.messageText.setText(bookPageInfo.getMessageShort());
            holder.container.setOnClickListener(new BookPageItemClickListener(this, holder, bookPageInfo, position, 2));
        }
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        return new MessageViewHolder(LayoutInflater.from(this.context).inflate(2131558609, parent, false));
    }
}
