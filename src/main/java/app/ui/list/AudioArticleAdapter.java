/*
 * Shows a numbered list of AudioArticle titles, with the article whose isPlaying() is true in
 * green and the others in black, and makes each title clickable through an ItemClickDispatcher.
 * Rows are inflated with the activity as context, and the colors come from the activity's
 * resources.
 */
package app.ui.list;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrorel.app.R;
import com.ralrorel.app.activity.AudioArticleActivity;
import com.ralrorel.app.data.pojo.AudioArticle;

import java.util.List;

public final class AudioArticleAdapter extends RecyclerView.Adapter {

    /** @noinspection rawtypes*/
    public final List articles;
    public AudioArticleClickListener listener;

    public final AudioArticleActivity activity;

    /** @noinspection rawtypes */
    public AudioArticleAdapter(AudioArticleActivity activity, List articles) {
        this.activity = activity;
        this.articles = articles;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(activity).inflate(R.layout.item_audio_article, parent, false);
        return new KeywordViewHolder(itemView);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        KeywordViewHolder item = (KeywordViewHolder) holder;
        AudioArticle audioArticle = (AudioArticle) articles.get(position);

        if (null != audioArticle) {
            // Numbering is one-based: position 0 shows 1, then three tab characters, then the
            // title.
            item.titleView.setText((position + 1) + "\t\t\t" + audioArticle.getTitle());

            // Both branches set a color, so a recycled holder never keeps the green of a row that
            // was playing.
            if (audioArticle.isPlaying()) {
                item.titleView.setTextColor(activity.getResources().getColor(R.color.green));
            } else {
                item.titleView.setTextColor(activity.getResources().getColor(R.color.black));
            }
        }

        // Receives this adapter, the article, the position and the constant 2.
        item.titleView.setOnClickListener(new ItemClickDispatcher(this, audioArticle, position, 2));
    }

    @Override
    public int getItemCount() {
        return articles.size();
    }
}
