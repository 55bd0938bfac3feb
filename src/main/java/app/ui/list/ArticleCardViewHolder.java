/*
 * Holds direct references to the widgets of one article card row. They are looked up once, when
 * the holder is built from the inflated row, so the adapter can fill in title, date, author, page,
 * thumbnail, footer and the two badge icons on every bind without searching the view tree again.
 */
package app.ui.list;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrorel.app.R;

public final class ArticleCardViewHolder extends RecyclerView.ViewHolder {
    public final TextView titleView;
    public final TextView dateView;
    public final TextView authorView;
    public final TextView pageView;
    public final ImageView thumbnailView;
    public final LinearLayout footerLayout;
    /**
     * Adapter that created this holder, kept so code working with the holder can reach the
     * adapter's state.
     */
    public final ArticleAdapter adapter;
    public final ImageView lockIcon;
    public final ImageView freeIcon;
    public final RelativeLayout rootLayout;

    /**
     * Each findViewById returns null if the id is absent from the inflated layout, and each cast
     * throws ClassCastException if the id belongs to a different widget type, so the row layout
     * must match these ids and types.
     */
    public ArticleCardViewHolder(ArticleAdapter articleAdapter,View view) {
        super(view);
        this.adapter=articleAdapter;
        this.titleView = (TextView) view.findViewById(R.id.main_headline_title1);
        this.dateView = (TextView) view.findViewById(R.id.main_date1);
        this.authorView = (TextView) view.findViewById(R.id.main_author_name1);
        this.pageView = (TextView) view.findViewById(R.id.page_number1);
        this.thumbnailView = (ImageView) view.findViewById(R.id.main_image1);
        LinearLayout layout = (LinearLayout) view.findViewById(2131362440);
        this.footerLayout = (LinearLayout) view.findViewById(R.id.main_follow1);
        this.lockIcon = (ImageView) view.findViewById(R.id.main_memberonly1);
        this.freeIcon = (ImageView) view.findViewById(R.id.main_badge_box);
        this.rootLayout = (RelativeLayout) view.findViewById(R.id.main_no_links1);
    }
}
