/*
 * Looks up the views of one article row once, when the holder is created, so
 * VideoListAdapter.onBindViewHolder can fill them without further lookups; owner links the holder
 * back to the adapter whose articles and fragment a type 10 ClickDispatcher uses on click.
 */
package app.ui.list;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrorel.app.R;

public final class ArticleViewHolder extends RecyclerView.ViewHolder {
    public final TextView titleView;
    public final TextView dateView;
    public final TextView newMark;
    public final ImageView imageView;
    public final RelativeLayout imageContainer;
    public final ImageView paidMark;
    public final LinearLayout contentLayout;
    /**
     * This is the adapter that created the holder; onBindViewHolder reads its articles,
     * imageLoaderHelper, imageOptions and userInfo through this field.
     */
    public final VideoListAdapter owner;

    public ArticleViewHolder(VideoListAdapter owner, View view) {
        super(view);
        this.owner = owner;
        this.titleView = (TextView) view.findViewById(R.id.tvTitle);
        this.dateView = (TextView) view.findViewById(R.id.tvDate);
        this.newMark = (TextView) view.findViewById(R.id.tvNew);
        this.imageView = (ImageView) view.findViewById(R.id.imageView);
        this.imageContainer = (RelativeLayout) view.findViewById(R.id.imageContainer);
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.circle);
        this.paidMark = (ImageView) view.findViewById(R.id.icPaidMark);
        this.contentLayout = (LinearLayout) view.findViewById(R.id.layArticleContent);
    }
}
