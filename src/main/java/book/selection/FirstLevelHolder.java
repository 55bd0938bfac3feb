/*
 * Holds a first-level row's title, checkbox and expand arrow, looked up by id once when the holder
 * is created so that each bind reuses them.
 */
package book.selection;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class FirstLevelHolder extends RecyclerView.ViewHolder {
    public final CheckBox checkBox;
    public final ImageView arrow;
    public final TextView title;

    public FirstLevelHolder(View view) {
        super(view);
        this.title = (TextView) view.findViewById(2131362942);
        this.checkBox = (CheckBox) view.findViewById(2131361950);
        this.arrow = (ImageView) view.findViewById(2131362261);
    }
}
