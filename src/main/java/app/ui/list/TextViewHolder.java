/*
 * Holds a row's container and text view, found by id. KeywordAdapter writes the keyword into the
 * text view and attaches its click handler to the container.
 */
package app.ui.list;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrorel.app.R;

public final class TextViewHolder extends RecyclerView.ViewHolder {
    // 行全体のレイアウトコンテナ
    public final LinearLayout root;

    // テキストを表示するテキストビュー
    public final TextView titleView;

    public TextViewHolder(View convertView) {
        super(convertView);
        this.root = convertView.findViewById(R.id.textitem_news);
        this.titleView = convertView.findViewById(R.id.cateListItemText);
    }
}
