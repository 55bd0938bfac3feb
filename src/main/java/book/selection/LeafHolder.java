/*
 * Holds a leaf row's title and checkbox, found by id once per holder; leaves never expand, so
 * there is no arrow.
 */
package book.selection;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class LeafHolder extends RecyclerView.ViewHolder {
    public final CheckBox checkBox;
    public final TextView title;

    public LeafHolder(View view) {
        super(view);
        this.title = (TextView) view.findViewById(2131362970);
        this.checkBox = (CheckBox) view.findViewById(2131361951);
    }
}
