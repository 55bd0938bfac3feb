/*
 * Holds references to the widgets of one article item row: title, date, page and number texts,
 * thumbnail, icon, content area, subtitle, badge and root layout. The adapter binds data through
 * these fields instead of calling findViewById on each bind.
 */
package app.ui.list;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrorel.app.R;

public final class ArticleItemViewHolder extends RecyclerView.ViewHolder {
    public final TextView titleView;
    public final TextView dateView;
    public final TextView pageView;
    public final TextView numberView;
    public final ImageView thumbnailView;
    public final ImageView iconView;
    public final LinearLayout contentLayout;
    public final TextView subtitleView;
    public final ImageView badgeView;
    public final ArticleAdapter adapter;
    public final RelativeLayout rootLayout;

    /**
     * The row layout must contain every id used here. The ads layout in particular is dereferenced
     * at once, so a missing main_headline_ads_2, or one without layout params, makes the
     * constructor throw NullPointerException.
     */
    public ArticleItemViewHolder(ArticleAdapter adapter, View view) {
        super(view);
        this.adapter=adapter;
        this.titleView = (TextView) view.findViewById(R.id.main_headline_title_2);
        this.dateView = (TextView) view.findViewById(R.id.main_date_2);
        this.pageView = (TextView) view.findViewById(R.id.page_number_2);
        this.numberView = (TextView) view.findViewById(R.id.main_number_2);
        this.thumbnailView = (ImageView) view.findViewById(R.id.main_image_2);
        this.iconView = (ImageView) view.findViewById(R.id.main_icon_body_2);
        LinearLayout layout = (LinearLayout) view.findViewById(2131362438);
        this.contentLayout = (LinearLayout) view.findViewById(R.id.main_content_2);
        LinearLayout adsLayout = (LinearLayout) view.findViewById(R.id.main_headline_ads_2);
        this.subtitleView = (TextView) view.findViewById(R.id.main_headline_subtitle_2);
        int height = adsLayout.getLayoutParams().height;
        // Same badge id as the badge field in ArticleCardViewHolder and ArticleTextViewHolder, so
        // the different row layouts share one badge widget id.
        this.badgeView=  (ImageView) view.findViewById(R.id.main_badge_box);
        this.rootLayout = (RelativeLayout) view.findViewById(R.id.main_links);
    }
}
