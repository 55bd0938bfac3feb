/*
 * Holder for a region header row: keeps its title view and the owning RegionalAdapter, through
 * which onBindViewHolder looks up the header text.
 */
package app.ui.list;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrorel.app.R;

public final class RegionalHeaderHolder extends RecyclerView.ViewHolder {
    public final TextView titleView;
    public final RegionalAdapter adapter;

    public RegionalHeaderHolder(RegionalAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        titleView = (TextView) view.findViewById(R.id.select_regional_header);
    }

}
