/*
 * Holder for a selectable region row. It keeps the name view, the check icon shown for checked
 * entries, and the owning RegionalAdapter, which onBindViewHolder uses to read the region list and
 * the activity's display density.
 */
package app.ui.list;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrorel.app.R;

public final class RegionalViewHolder extends RecyclerView.ViewHolder {
    public final ImageView checkView;
    public final TextView nameView;
    public final RegionalAdapter adapter;

    public RegionalViewHolder(RegionalAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        nameView = (TextView) view.findViewById(R.id.select_regional_name);
        checkView = (ImageView) view.findViewById(R.id.img_checked);
        LinearLayout layout_regional_name = (LinearLayout) view.findViewById(R.id.layout_regional_name);
    }

}
