/*
 * Lists level-one categories as check boxes in a RecyclerView, reading rows from the shared
 * PlaybackState.finishedQueue. A box is checked when PlaybackState.addContSimpleCache contains
 * that category's id. Because both lists are static and shared, any change to them must be
 * followed by a notify call on this adapter before the RecyclerView sees it.
 */
package app.ui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrorel.app.PlaybackState;
import com.ralrorel.app.R;
import com.ralrorel.app.data.pojo.CategoryLv1Simple;

public final class CategoryCheckAdapter extends RecyclerView.Adapter {

    public CategoryCheckListener listener;
    public final Context context;

    public CategoryCheckAdapter(Context context) {
        super();
        this.context = context;
    }

    @Override
    public final int getItemCount() {
        // The row count comes straight from the shared queue, so it changes whenever that list
        // does.
        return PlaybackState.finishedQueue.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CategoryHolder categoryHolder = (CategoryHolder) holder;
        CategoryLv1Simple category = (CategoryLv1Simple) PlaybackState.finishedQueue.get(position);
        String categoryName = category.getCategoryName();
        CheckBox checkBox;
        // The category whose name equals the exclusion string resource gets a separate
        // newspaper-specific label instead of its own name.
        if (categoryName.equals(categoryHolder.adapter.context.getString(R.string.category_exclusion))) {
            checkBox = categoryHolder.checkBox;
            checkBox.setText(R.string.category_exclusion_name_for_newspaper);
        } else {
            checkBox = categoryHolder.checkBox;
            checkBox.setText(categoryName);
        }
        // The checked state is set on every bind, so a recycled check box never keeps the state of
        // its previous row.
        categoryHolder.checkBox.setChecked(PlaybackState.addContSimpleCache.contains(category.getCategoryId()));
        // Stores the bound index for the click handler attached to the holder.
        categoryHolder.position = position;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The view is inflated with no parent, so the row's layout params are set by hand: -1 is
        // MATCH_PARENT for the width and -2 is WRAP_CONTENT for the height.
        View convertView = inflater.inflate(R.layout.d15_category_list_item, null);
        convertView.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        return new CategoryHolder(this, convertView);
    }
}
