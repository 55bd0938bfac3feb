/*
 * Holds the message text and progress bar of a loading row shown by ArticleAdapter.
 */
package app.ui.list;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrorel.app.R;

public final class LoadingViewHolder extends RecyclerView.ViewHolder {
  public final TextView messageView;
  public final ProgressBar progressBar;
  public final ArticleAdapter adapter;

  public LoadingViewHolder(ArticleAdapter articleAdapter, View view) {
    super(view);
    this.adapter = articleAdapter;
    this.messageView = (TextView) view.findViewById(R.id.raw_2);
    // The message is set once, when the holder is created, from the adapter's sectionId; rebinding
    // the holder does not update it.
    this.messageView.setText(this.adapter.sectionId);
    this.progressBar = (ProgressBar) view.findViewById(R.id.main_progress_bar);
  }
}
