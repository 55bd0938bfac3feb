/*
 * Holder for non-content rows: PageSearchAdapter builds it with the one-argument constructor for
 * null entries, and VideoListAdapter with the two-argument one for view type 0.
 */
package app.ui.list;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrorel.app.R;

public final class LoadMoreViewHolder extends RecyclerView.ViewHolder {
    public LoadMoreViewHolder(View view) {
        super(view);
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.pb_loading_load_more);
    }

    public LoadMoreViewHolder(VideoListAdapter adapter, View view) {
        super(view);
        TextView textView = (TextView) view.findViewById(R.id.tvNoData);
    }
}
