/*
 * Holds the one TextView found by id in an inflated row; AudioArticleAdapter writes the numbered
 * article title into it.
 */
package app.ui.list;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrorel.app.R;

public final class KeywordViewHolder extends RecyclerView.ViewHolder {
    // キーワードを表示するテキストビュー
    public final TextView titleView;

    public KeywordViewHolder(View convertView) {
        super(convertView);
        this.titleView = convertView.findViewById(R.id.cateListItemKeywords);
    }
}
