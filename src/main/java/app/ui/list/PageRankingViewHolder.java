/*
 * Caches a ranking row's text and container; ClickDelayTimer kind 0 re-enables that container
 * after a delayed click.
 */
package app.ui.list;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class PageRankingViewHolder extends RecyclerView.ViewHolder {
    public final LinearLayout container;
    public final TextView pageText;

    public PageRankingViewHolder(View view) {
        super(view);
        this.pageText = (TextView) view.findViewById(2131362826);
        this.container = (LinearLayout) view.findViewById(2131362402);
    }
}
