/*
 * Holds the selection checkbox and title of a page row; the constructor also posts a
 * DispatchRunnable on the checkbox's parent, so it runs later on the UI thread rather than during
 * construction.
 */
package app.ui.list;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralrorel.app.R;

import app.async.DispatchRunnable;

public final class BookPageViewHolder {

    public final CheckBox checkBox;

    public final TextView titleView;

    public BookPageViewHolder(View view) {
        checkBox = (CheckBox) view.findViewById(R.id.list_select);
        titleView = (TextView) view.findViewById(R.id.txt_title);

        View actionView = (View) checkBox.getParent();
        actionView.post(
                new DispatchRunnable(this, actionView, 6, false));
    }

}
