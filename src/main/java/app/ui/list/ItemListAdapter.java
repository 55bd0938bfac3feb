/*
 * RecyclerView adapter that shows a list of strings as numbered rows. Each row's text is its
 * 1-based position followed by the string. Each row's container gets a DelayedClickListener built
 * from this adapter, the holder and the item.
 */
package app.ui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrorel.app.R;

import java.util.ArrayList;

public final class ItemListAdapter extends RecyclerView.Adapter {
    public final ArrayList items;
    public final Context context;

    /**
     * Public and unset by the constructor, so a caller assigns it after creating the adapter.
     */
    public ItemClickListener itemClickListener;

    public ItemListAdapter(Context context,ArrayList items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder,final int index) {
        NumberedItemViewHolder holder = (NumberedItemViewHolder) viewHolder;
        final String item = (String) this.items.get(index);
        // Numbering is 1-based: index 0 with item "Alpha" shows "1 Alpha".
        String fullText=(index+1)+" "+item;
        holder.titleView.setText(fullText);
        // A new listener is created on each bind so a recycled holder carries the item it
        // currently shows.
        DelayedClickListener listener = new DelayedClickListener(this,holder,item);
        holder.container.setOnClickListener(listener) ;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The view type argument is ignored; every row uses the same numbered-item layout.
        return new NumberedItemViewHolder(LayoutInflater.from(context).inflate(R.layout.list_item_with_number, viewGroup, false));
    }

}
