package app.ui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrorel.app.data.pojo.BookPageInfo;

import java.util.ArrayList;

public final class BookPageAdapter2 extends RecyclerView.Adapter<BookPageViewHolder2> {
    public BookPageClickListener clickListener;

    public final Context context;

    public final ArrayList items;

    public BookPageAdapter2(Context context, ArrayList<BookPageInfo> arrayList) {
    	this.context = context;
        this.items = arrayList;
    }

    @Override
    public int getItemCount() {
    	return this.items.size();
    }

    @Override
    public void onBindViewHolder(BookPageViewHolder2 holder, int position) {
    	BookPageInfo bookPageInfo = (BookPageInfo) this.items.get(position);
    	holder.pageText.setText((position + 1) + " " + bookPageInfo.getBookName() + " " + bookPageInfo.getVolumeName() + " " + bookPageInfo.getChapterName() + " " + bookPageInfo.getPageNumber() + " ページ");
        holder.container.setOnClickListener(new ItemClickListener2(this, holder, bookPageInfo, position, 1));
    }

    @Override
    public BookPageViewHolder2 onCreateViewHolder(ViewGroup parent, int i) {
    	return new BookPageViewHolder2(LayoutInflater.from(this.context).inflate(2131558608, parent, false));
    }
}
