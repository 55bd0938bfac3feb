/*
 * Holds one category check box row and attaches a mode-7 ModeClickListener to it that receives
 * this holder.
 */
package app.ui.list;

import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrorel.app.R;

import app.ui2.ModeClickListener;

public final class CategoryHolder extends RecyclerView.ViewHolder {

    /**
     * Rewritten by the adapter on each bind, so it always names the row currently shown.
     */
    public int position;
    public final CategoryCheckAdapter adapter;
    public final CheckBox checkBox;

    public CategoryHolder(CategoryCheckAdapter adapter, View convertView) {
        super(convertView);
        this.adapter = adapter;
        this.checkBox = convertView.findViewById(R.id.d15categoryCheck);
        checkBox.setOnClickListener(new ModeClickListener(this, 7));
    }
}
