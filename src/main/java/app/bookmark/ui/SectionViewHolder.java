/*
 * Holds the views of one bookmark_section_row layout: the title text, the container whose
 * background shows the row's state, and the row view that receives clicks.
 */
package app.bookmark.ui;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import jp.belralin.dxviewer.R;

public final class SectionViewHolder extends RecyclerView.ViewHolder
{
    public final TextView titleView;
    public final RelativeLayout container;
    public final View rowView;

    public SectionViewHolder(View view) {
        super(view);
        this.titleView = view.findViewById(R.id.textView2);
        this.container = view.findViewById(R.id.bookmark_sec_row_container);
        this.rowView = view;
    }
}
