/*
 * Holds the title, subtitle and content container of the simplest article row, along with the
 * ArticleAdapter that created it.
 */
package app.ui.list;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrorel.app.R;

public final class SimpleItemViewHolder extends RecyclerView.ViewHolder {
    public final ArticleAdapter adapter;
    public final TextView titleView;
    public final LinearLayout container;
    public final TextView subtitleView;

    /**
     * Layout must provide main_headline_title, main_content and main_headline_subtitle with these
     * widget types.
     */
    public SimpleItemViewHolder(ArticleAdapter articleAdapter, View view) {
        super(view);
        this.adapter=articleAdapter;
        this.titleView = (TextView) view.findViewById(R.id.main_headline_title);
        this.container = (LinearLayout) view.findViewById(R.id.main_content);
        this.subtitleView = (TextView) view.findViewById(R.id.main_headline_subtitle);
    }
}
