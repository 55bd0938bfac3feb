/*
 * Caches a row's container and its title and subtitle text views once per inflated view; the casts
 * require those widget types at these ids.
 */
package app.ui.list;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class TitleViewHolder extends RecyclerView.ViewHolder {
    public final LinearLayout container;
    public final TextView subtitleText;
    public final TextView titleText;

    public TitleViewHolder(View view) {
        super(view);
        this.container = (LinearLayout) view.findViewById(2131362473);
        this.titleText  =(TextView) view.findViewById(2131362913);
        this.subtitleText = (TextView) view.findViewById(2131362897);
    }
}
