/*
 * Sends taps on an inner child row to the click handler held by the outer MenuGroupAdapter,
 * passing the item at the tapped positions.
 */
package app.menu;

import android.view.View;
import android.widget.ExpandableListView;

import com.ralrorel.app.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public final class ChildClickListener implements ExpandableListView.OnChildClickListener {
    public final MenuGroupAdapter adapter;
    public final ArrayList groups;

    public ChildClickListener(MenuGroupAdapter adapter, ArrayList groups) {
        this.adapter = adapter;
        this.groups = groups;
    }

    @Override
    public final boolean onChildClick(ExpandableListView listView, View view, int groupPosition, int childPosition, long id) {
        // groups is the same flattened list of lists given to MenuChildAdapter, so both positions
        // resolve to the item that row displays.
        Object item = ((List) this.groups.get(groupPosition)).get(childPosition);
        BaseActivity activity = this.adapter.clickHandler;
        activity.onClickThird(item);
        // Returning false leaves the click unconsumed, so the list's default handling still runs.
        return false;
    }
}
