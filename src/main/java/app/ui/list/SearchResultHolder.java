/*
 * Caches the title and subtitle text views of one search result row.
 */
package app.ui.list;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrorel.app.R;

public final class SearchResultHolder {

    public final TextView titleView;
    public final TextView subtitleView;

    public SearchResultHolder(View view) {

        LinearLayout row = view.findViewById(R.id.d1_2linear_list_row);
        titleView = view.findViewById(R.id.d1_4contView_result_group_01);
        subtitleView = view.findViewById(R.id.d1_4contView_result_group_02);
    }
}
