/*
 * Holds the single Button, found by id in an inflated genre row, that GenreAdapter fills with a
 * genre name and a click handler.
 */
package app.ui.list;

import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrorel.app.R;

public final class ButtonViewHolder extends RecyclerView.ViewHolder {
    // ジャンル名を表示するボタン
    public final Button button;

    public ButtonViewHolder(View convertView) {
        super(convertView);
        button = convertView.findViewById(R.id.item_genre);
    }
}
