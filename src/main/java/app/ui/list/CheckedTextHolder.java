/*
 * Looks up the checked text once, when the holder is constructed, and keeps the
 * SelectionListAdapter that created the holder.
 */
package app.ui.list;

import android.view.View;
import android.widget.CheckedTextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrorel.app.R;

/** A row of the date filter list: one checked text. */
public final class CheckedTextHolder extends RecyclerView.ViewHolder {
    public final SelectionListAdapter owner;
    public final CheckedTextView checkedTextView;

    public CheckedTextHolder(SelectionListAdapter owner, View view) {
        super(view);
        this.owner = owner;
        this.checkedTextView = (CheckedTextView) view.findViewById(R.id.checked_text);
    }
}
