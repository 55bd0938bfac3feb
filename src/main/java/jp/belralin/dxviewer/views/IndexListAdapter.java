/*
 * List adapter for the index. The constructor inflates one row for each Header ahead of time,
 * fills two text views with the header's value and key, and colours the rows in alternating
 * stripes. getView returns the prebuilt row for a position and does not reuse convertView.
 */
package jp.belralin.dxviewer.views;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import app.model.Header;

public final class IndexListAdapter extends BaseAdapter {

    public final IndexActivity activity;
    public final ArrayList items;
    public final ArrayList rowViews = new ArrayList();
    public static final int ROW_COLOR_GRAY = Color.argb(255, 180, 180, 180);
    public static final int ROW_COLOR_WHITE = Color.argb(255, 255, 255, 255);

    public IndexListAdapter(IndexActivity activity, ArrayList items) {
        this.activity = activity;
        this.items = items;

        // Rows are built only once, here, so later changes to items do not appear; getCount
        // follows rowViews, not items.
        for (int i = 0; i < this.items.size(); i++) {
            Header info = (Header) this.items.get(i);
            View row = LayoutInflater.from(this.activity.getApplicationContext()).inflate(2131558702, null);
            ((TextView) row.findViewById(2131363118)).setText(info.value);
            TextView tx = (TextView) row.findViewById(2131363117);
            String key = info.key;
            // A null key is shown as an empty string, while value is passed to setText unchanged.
            if (key == null) {
                key = "";
            }

            tx.setText(key);

            // Stripes follow the one-based row number: i of 0 (row 1) is white, i of 1 is gray,
            // and so on.
            row.setBackgroundColor(((i + 1) % 2 == 0) ? ROW_COLOR_GRAY : ROW_COLOR_WHITE);
            this.rowViews.add(row);
        }
    }

    @Override
    public final int getCount() {
        return this.rowViews.size();
    }

    @Override
    public final Object getItem(int position) {
        // getItem and getItemId return null and 0 for every position, so callers must read the
        // item from items themselves.
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }

    @Override
    public final View getView(int position, View view, ViewGroup viewGroup) {
        ArrayList arrayList = this.rowViews;
        // An empty list returns null; otherwise the position must be below the size or get throws.
        if (arrayList.size() > 0) {
            return (View) arrayList.get(position);
        }
        return null;
    }
}
