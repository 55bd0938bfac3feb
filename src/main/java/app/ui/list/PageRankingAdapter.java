/*
 * Lists BookPageInfo entries as numbered ranking rows of one text line each, attaching a
 * BookPageItemClickListener of kind 1 on each bind.
 */
package app.ui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrorel.app.data.pojo.BookPageInfo;

import java.util.ArrayList;

public final class PageRankingAdapter extends RecyclerView.Adapter<PageRankingViewHolder> {
    public BookPageClickListener clickListener;

    public final Context context;

    public final ArrayList items;

    public PageRankingAdapter(Context context, ArrayList<BookPageInfo> arrayList) {
    	this.context = context;
        this.items = arrayList;
    }

    @Override
    public int getItemCount() {
    	return this.items.size();
    }

    @Override
    public void onBindViewHolder(PageRankingViewHolder holder, int position) {
    	// There is no null check here, so a null entry throws when its fields are read.
    	BookPageInfo bookPageInfo = (BookPageInfo) this.items.get(position);
    	// The rank is the position plus one. For book B, volume V2, chapter C3 and page 7, the
    	// first row reads "1 B V2 C3 7 ページ"; unlike BookInfoAdapter, there is a space before ページ.
    	holder.pageText.setText((position + 1) + " " + bookPageInfo.getBookName() + " " + bookPageInfo.getVolumeName() + " " + bookPageInfo.getChapterName() + " " + bookPageInfo.getPageNumber() + " ページ");
        holder.container.setOnClickListener(new BookPageItemClickListener(this, holder, bookPageInfo, position, 1));
    }

    @Override
    public PageRankingViewHolder onCreateViewHolder(ViewGroup parent, int i) {
    	return new PageRankingViewHolder(LayoutInflater.from(this.context).inflate(2131558608, parent, false));
    }
}
