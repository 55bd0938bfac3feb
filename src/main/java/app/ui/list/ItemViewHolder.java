/*
 * Holds the container, icon and title views of a single list row, found once when the holder is
 * created; the title view is looked up by a raw numeric id rather than through R.id.
 */
package app.ui.list;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrorel.app.R;

public final class ItemViewHolder extends RecyclerView.ViewHolder {
    public final RelativeLayout container;
    public final ImageView iconView;
    public final TextView titleView;

    public ItemViewHolder(View view) {
        super(view);
        this.container = (RelativeLayout) view.findViewById(R.id.rlBookmarkContainer);
        this.titleView = (TextView) view.findViewById(2131362922);
        this.iconView = (ImageView) view.findViewById(R.id.ivBook);
    }
}
