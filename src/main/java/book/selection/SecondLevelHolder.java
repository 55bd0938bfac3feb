/*
 * Holds a second-level row's title, checkbox and expand arrow, found by id once per holder and
 * reused across binds; its ids differ from the first-level layout's.
 */
package book.selection;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class SecondLevelHolder extends RecyclerView.ViewHolder {
    public final CheckBox checkBox;
    public final ImageView arrow;
    public final TextView title;

    public SecondLevelHolder(View view) {
        super(view);
        this.title = (TextView) view.findViewById(2131362955);
        this.checkBox = (CheckBox) view.findViewById(2131361952);
        this.arrow = (ImageView) view.findViewById(2131362275);
    }
}
