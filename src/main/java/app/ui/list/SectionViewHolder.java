/*
 * Holds a section row's LinearLayout container and its title TextView. Both are looked up by id
 * once, when the holder is built, so binding code can reuse them without searching again.
 */
package app.ui.list;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrorel.app.R;

public final class SectionViewHolder extends RecyclerView.ViewHolder {
    // 記事全体のコンテナ
    public final LinearLayout root;

    // 記事タイトルを表示するテキストビュー
    public final TextView titleView;

    public SectionViewHolder(View convertView) {
        super(convertView);
        root = convertView.findViewById(R.id.row_news_divide_root);
        titleView = convertView.findViewById(R.id.sectionTitle);
    }
}
