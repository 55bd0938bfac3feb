/*
 * Adapter for a list of categories that the user can reorder. Each row shows the category name and
 * up and down arrow buttons. Each button gets a MoveItemClickListener that swaps the item with its
 * neighbour in the categories list and refreshes the list. Arrow images switch between active and
 * inactive so that the first and last rows show which moves are possible.
 */
package app.ui.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ralrorel.app.R;
import com.ralrorel.app.activity.MyClipActivity;
import com.ralrorel.app.data.CategoryModel;

import java.util.ArrayList;

public final class CategoryAdapter extends ArrayAdapter{
    public final LayoutInflater inflater;
    public final ArrayList categories;
    public final ArrayList pinnedCategories;

    public CategoryAdapter(MyClipActivity myClipActivity, ArrayList list, ArrayList pinned) {
        // Resource id 0 is passed because getView inflates its own row layout. The same list is
        // given to the superclass and stored in categories, so getItem reads the list that
        // MoveItemClickListener reorders.
        super(myClipActivity, 0, list);
        this.inflater = LayoutInflater.from(myClipActivity);
        this.categories = list;
        this.pinnedCategories = pinned;
    }

    public View getView(int position, View view, ViewGroup viewGroup) {
        View itemView;
        CategoryViewHolder categoryViewHolder = null;
        // Standard view recycling: a new row is inflated and its holder stored as the tag only
        // when no old view is offered; otherwise the holder is read back from the recycled view's
        // tag.
        if (view == null) {
            itemView = this.inflater.inflate(R.layout.layout_category_item, viewGroup, false);
            CategoryViewHolder newHolder = new CategoryViewHolder(itemView);
            itemView.setTag(newHolder);
            categoryViewHolder = newHolder;
        } else {
            itemView = view;
            categoryViewHolder = (CategoryViewHolder) view.getTag();
        }
        // When the item or its name is null the text is left unchanged, so a recycled row keeps
        // whatever name it showed before.
        if (!(getItem(position) == null || ((CategoryModel) getItem(position)).getCategoryName() == null)) {
            categoryViewHolder.nameView.setText(((CategoryModel) getItem(position)).getCategoryName());
        }
        // New listeners are made on every bind because the position they capture changes after
        // each move and when rows are recycled; down uses direction 0 and up uses direction 1.
        categoryViewHolder.downButton.setOnClickListener(new MoveItemClickListener(this, position, 0));
        categoryViewHolder.upButton.setOnClickListener(new MoveItemClickListener(this, position, 1));
        // The last-row test comes first, so a one-item list (position 0 equals size - 1) shows up
        // as active and down as inactive.
        if (position == this.categories.size() - 1) {
            categoryViewHolder.upButton.setImageResource(R.drawable.ic_arrow_up_round_button_active);
            categoryViewHolder.downButton.setImageResource(R.drawable.ic_arrow_down_round_button_unactive);
        } else if (position == 0) {
            categoryViewHolder.upButton.setImageResource(R.drawable.ic_arrow_up_round_button_unactive);
            categoryViewHolder.downButton.setImageResource(R.drawable.ic_arrow_down_round_button_active);
        } else {
            categoryViewHolder.upButton.setImageResource(R.drawable.ic_arrow_up_round_button_active);
            categoryViewHolder.downButton.setImageResource(R.drawable.ic_arrow_down_round_button_active);
        }
        return itemView;
    }
}
