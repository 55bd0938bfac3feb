/*
 * Each view is looked up once, when a row is inflated; ArticleListAdapter stores the holder in the
 * row's tag and reuses it for recycled rows, so getView skips findViewById. rowView is the
 * inflated row itself, which takes the row's click listener.
 */
package app.ui.list;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrorel.app.R;

/** A row of the clip list: selection box, star, headline, date, paper name and the highlight button. */
public final class ArticleListHolder {
    public final View rowView;
    public final CheckBox checkBox;
    public final ImageView starView;
    public final TextView titleView;
    public final TextView dateView;
    public final TextView mediaView;
    public final TextView highlightView;

    public ArticleListHolder(View view) {
        this.rowView = view;
        this.checkBox = (CheckBox) view.findViewById(R.id.check_box);
        this.starView = (ImageView) view.findViewById(R.id.img_favorite);
        this.titleView = (TextView) view.findViewById(R.id.title_text);
        this.dateView = (TextView) view.findViewById(R.id.date_text);
        this.mediaView = (TextView) view.findViewById(R.id.subtitle_text);
        this.highlightView = (TextView) view.findViewById(R.id.tv_clip_highlight);
    }
}
