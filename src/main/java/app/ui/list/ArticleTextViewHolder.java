/*
 * Holds references to the widgets of a text-heavy article row: a flowing body text, title, date,
 * cover image, author, audio icon, member-only lock, two badges and footer. The adapter fills
 * these on bind without looking them up again.
 */
package app.ui.list;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrorel.app.R;
import com.ralrorel.app.view.FlowTextView.FlowTextView;

public final class ArticleTextViewHolder extends RecyclerView.ViewHolder {
    public final FlowTextView descriptionView;
    public final TextView titleView;
    public final TextView dateView;
    public final ImageView coverImage;
    public final TextView authorView;
    public final ImageView playIcon;
    public final ImageView lockIcon;
    public final ImageView freeIcon;
    public final ImageView paidIcon;
    public final LinearLayout footerLayout;
    public final ArticleAdapter adapter;

    /**
     * Every id must exist in the inflated layout with the widget type cast here, or the field is
     * null or the constructor throws ClassCastException.
     */
    public ArticleTextViewHolder(ArticleAdapter articleAdapter, View view) {
        super(view);
        this.adapter=articleAdapter;
        // FlowTextView is a custom view type, so the body id must point to that class and not to a
        // plain TextView.
        this.descriptionView = (FlowTextView) view.findViewById(R.id.main_body_2);
        this.titleView = (TextView) view.findViewById(R.id.main_texkview_1);
        this.dateView = (TextView) view.findViewById(R.id.main_date);
        this.coverImage = (ImageView) view.findViewById(R.id.main_image);
        this.authorView = (TextView) view.findViewById(R.id.main_texkview_2);
        this.playIcon = (ImageView) view.findViewById(R.id.main_audio);
        this.lockIcon = (ImageView) view.findViewById(R.id.main_memberonly);
        // Free and paid badges use two separate ids, so both can be shown or hidden independently
        // for the same row.
        this.freeIcon = (ImageView) view.findViewById(R.id.main_badge_box);
        this.paidIcon = (ImageView) view.findViewById(R.id.main_badge_box_2);
        LinearLayout header = (LinearLayout) view.findViewById(R.id.main_entirebody);
        this.footerLayout = (LinearLayout) view.findViewById(R.id.main_footer);
    }

}
