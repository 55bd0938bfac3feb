/*
 * Looks up a row's container, check box, date and title views once when the holder is created, so
 * ArticleAutoCollectAdapter's binds reuse them without repeated findViewById calls.
 */
package app.ui.list;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class ArticleAutoCollectViewHolder extends RecyclerView.ViewHolder {
    public final CheckBox checkBox;
    public final LinearLayout container;
    public final TextView dateText;
    public final TextView titleText;

    public ArticleAutoCollectViewHolder(View view) {
        super(view);
        // The casts require the inflated layout to use these widget types at these ids.
        this.container = (LinearLayout) view.findViewById(2131362437);
        this.checkBox = (CheckBox) view.findViewById(2131361948);
        this.dateText = (TextView) view.findViewById(2131362915);
        this.titleText = (TextView) view.findViewById(2131362929);
    }
}
