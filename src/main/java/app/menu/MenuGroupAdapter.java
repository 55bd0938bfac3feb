/*
 * Outer level of a nested menu. Each top-level group shows a label and an indicator, and its
 * single child is a freshly built NonScrollingListView that holds the next two levels. For group
 * p, childLists[p] supplies the second-level items, and the lists in childMaps[p] supply the third
 * level, flattened into a list of lists. Taps on inner rows go to clickHandler through the group
 * and child click listeners. getGroupView records the expanded state of groups 1 and 2.
 */
package app.menu;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrorel.app.activity.BaseActivity;
import com.ralrorel.app.data.MenuModels;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class MenuGroupAdapter extends BaseExpandableListAdapter {
    public final BaseActivity activity;
    public final ArrayList groupItems;
    public final List childLists;
    public final List childMaps;
    public final BaseActivity clickHandler;
    public boolean firstExpanded = false;
    public boolean secondExpanded = false;

    public MenuGroupAdapter(BaseActivity activity, ArrayList groups, List childLists, List childMaps, BaseActivity clickHandler) {
        this.activity = activity;
        this.groupItems = groups;
        this.childLists = childLists;
        this.childMaps = childMaps;
        this.clickHandler = clickHandler;
    }

    @Override
    public final int getChildrenCount(int groupPosition) {
        // Every group reports exactly one child, the embedded inner list, even when it has no
        // second-level items.
        return 1;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // A new inner list and adapter are built each time this row is requested, so inner
        // expansion state starts over whenever the row is rebuilt.
        NonScrollingListView listView = new NonScrollingListView(this.activity);
        List<?> first = (List<?>) this.childLists.get(groupPosition);
        HashMap<?, ?> map = (HashMap<?, ?>) this.childMaps.get(groupPosition);
        ArrayList<Object> flattened = new ArrayList<Object>();
        // Third-level lists are added in the map's key iteration order, and MenuChildAdapter pairs
        // the i-th list with the i-th item of first.
        for (Object key : map.keySet()) {
            List<?> value = (List<?>) map.get(key);
            flattened.add(value);
        }
        MenuChildAdapter adapter = new MenuChildAdapter(this.activity, first, flattened);
        listView.setAdapter(adapter);
        // Hides the built-in arrow; MenuChildAdapter draws its own indicator image on each inner
        // group row.
        listView.setGroupIndicator(null);
        listView.setOnGroupExpandListener(new SingleExpandListener(listView));
        listView.setOnChildClickListener(new ChildClickListener(this, flattened));
        listView.setOnGroupClickListener(new GroupClickListener(this, first));
        return listView;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupPosition;
    }

    @Override
    public final int getGroupCount() {
        return this.groupItems.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(2131558660, null);
        TextView textView = view.findViewById(2131362942);
        Object groupItem = this.groupItems.get(groupPosition);
        if (groupItem instanceof MenuModels) {
            textView.setText(((MenuModels) groupItem).getName());
        }
        ImageView indicator = view.findViewById(2131362261);
        View dividerView = view.findViewById(2131363014);
        List childList = (List) this.childLists.get(groupPosition);
        // The indicator shows only when the group has second-level items; otherwise it is hidden
        // but keeps its space.
        if (childList.size() != 0) {
            indicator.setVisibility(View.VISIBLE);
            if (isExpanded) {
                indicator.setImageResource(2131230843);
                Resources resources = this.activity.getResources();
                DisplayMetrics metrics = resources.getDisplayMetrics();
                int dpi = metrics.densityDpi;
                // The density ratio is dpi / 160 and the results are truncated: at 480 dpi the
                // divider is 3 px tall with a 60 px left margin, and at 240 dpi it is 1 px tall
                // with a 30 px margin.
                int height = (int) ((dpi / 160f) * 1);
                // Width -1 is MATCH_PARENT, so the divider spans the row after its left margin.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, height);
                Resources resources2 = this.activity.getResources();
                DisplayMetrics metrics2 = resources2.getDisplayMetrics();
                int dpi2 = metrics2.densityDpi;
                int step = (int) ((dpi2 / 160f) * 20.0f);
                layoutParams.setMargins(step, 0, 0, 0);
                dividerView.setLayoutParams(layoutParams);
                // Only positions 1 and 2 update these flags, and they reflect the state at the
                // last time the group row was drawn.
                if (groupPosition == 1) {
                    this.firstExpanded = true;
                } else if (groupPosition == 2) {
                    this.secondExpanded = true;
                }
            } else {
                indicator.setImageResource(2131230838);
                if (groupPosition == 1) {
                    this.firstExpanded = false;
                } else if (groupPosition == 2) {
                    this.secondExpanded = false;
                }
            }
        } else {
            indicator.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    @Override
    public final boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
