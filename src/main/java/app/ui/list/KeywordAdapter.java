/*
 * Lists keyword strings in text rows. Each non-null keyword sets the row text and puts a click
 * dispatcher on the row container, carrying this adapter, the keyword, its position and the
 * constant 6. The public listener field takes a StringClickListener set from outside.
 */
package app.ui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrorel.app.R;

import java.util.ArrayList;

public final class KeywordAdapter extends RecyclerView.Adapter {

    /** @noinspection rawtypes*/
    public final ArrayList keywords;
    public final Context context;
    public StringClickListener listener;

    /** @noinspection rawtypes */
    public KeywordAdapter(Context context, ArrayList keywords) {
        super();
        this.context = context;
        this.keywords = keywords;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.item_features, parent, false);
        return new TextViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TextViewHolder item = (TextViewHolder) holder;
        // The list is raw, so each element is cast to String.
        String keyword = (String) keywords.get(position);

        if (null != keyword) {
            item.titleView.setText(keyword);
            // The listener goes on the whole row container, not just the text view, so a tap
            // anywhere in the row counts.
            item.root.setOnClickListener(new ItemClickDispatcher(this, keyword, position, 6));
        }
    }

    @Override
    public int getItemCount() {
        return keywords.size();
    }
}
