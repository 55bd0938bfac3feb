/*
 * Caches the check box and title text of one newspaper dialog row, so the row can be reused
 * through the view tag.
 */
package app.ui.list;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralrorel.app.R;

public final class CheckableHolder {

    public final CheckBox checkBox;
    public final TextView titleView;

    public CheckableHolder(View view) {
        this.checkBox = view.findViewById(R.id.d16checkbox);
        this.titleView = view.findViewById(R.id.d16textView_title);
    }
}
