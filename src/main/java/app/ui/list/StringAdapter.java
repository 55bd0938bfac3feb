/*
 * Shows string rows, each bound with two click handlers carrying this adapter, the string and its
 * position. The row container's handler gets the constant 0 and the icon's handler gets 1.
 * showIcon decides once, for the whole adapter, whether every row's icon is visible or invisible.
 */
package app.ui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrorel.app.R;

import java.util.ArrayList;

public final class StringAdapter extends RecyclerView.Adapter {

    /** @noinspection rawtypes*/
    public final ArrayList items;
    public final Context context;
    public final boolean showIcon;
    public OnItemActionListener clickListener;

    /** @noinspection rawtypes*/
    public StringAdapter(Context context, ArrayList items, boolean showIcon) {
        super();
        this.context = context;
        this.items = items;
        this.showIcon = showIcon;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(context)
                .inflate(R.layout.row_qa, parent, false);
        return new ItemViewHolder(root);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder item = (ItemViewHolder) holder;
        // The list is raw, so each element is cast to String.
        String model = (String) items.get(position);

        if (null != model) {
            item.titleView.setText(model);
            // INVISIBLE rather than GONE keeps the icon's space in the layout, so the text sits in
            // the same place either way.
            item.iconView.setVisibility(showIcon ? View.VISIBLE : View.INVISIBLE);

            item.container.setOnClickListener(new ItemClickHandler(this, model, position, 0));
            item.iconView.setOnClickListener(new ItemClickHandler(this, model, position, 1));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


}
