/*
 * Holds the container and title text of a row in the numbered list shown by ItemListAdapter.
 */
package app.ui.list;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrorel.app.R;

public final class NumberedItemViewHolder extends RecyclerView.ViewHolder {
    public final TextView titleView;
    public final LinearLayout container;

    public NumberedItemViewHolder(View view) {
        super(view);
        this.container = (LinearLayout) view.findViewById(R.id.layout_0);
        this.titleView = (TextView) view.findViewById(R.id.textview_3);
    }
}
