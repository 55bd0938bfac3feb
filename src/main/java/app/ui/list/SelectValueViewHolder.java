/*
 * Binds one CheckedTextView and keeps its adapter, which SelectValueAdapter reads its items
 * through at bind time.
 */
package app.ui.list;

import android.view.View;
import android.widget.CheckedTextView;

import androidx.recyclerview.widget.RecyclerView;

public final class SelectValueViewHolder extends RecyclerView.ViewHolder {
    public final SelectValueAdapter adapter;
    public final CheckedTextView checkedText;

    public SelectValueViewHolder(SelectValueAdapter selectValueAdapter, View view) {
        super(view);
        this.adapter = selectValueAdapter;
        this.checkedText = (CheckedTextView) view.findViewById(2131362017);
    }
}
