/*
 * Puts a RecyclerView of checked dates into a plain Dialog. The adapter is given the builder
 * itself, whose public final fields expose the dialog, the item list, the listener and the paid
 * flag.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrorel.app.data.DialogCheckedModels;

import java.util.List;

import app.filter.DateSelectListener;
import app.ui.list.SelectionListAdapter;

/** Builds the date filter dialog: the dates as a checked list; a tap checks one date, tells the listener and closes. */
public final class DateFilterDialogBuilder {
    public final Dialog dialog;
    public final List<DialogCheckedModels> items;
    public final SelectionListAdapter adapter;
    public final DateSelectListener listener;
    public final boolean isPaid;

    public DateFilterDialogBuilder(Context context, List<DialogCheckedModels> items, boolean isPaid, DateSelectListener listener) {
        this.items = items;
        this.isPaid = isPaid;
        this.listener = listener;
        // The adapter gets its own list, so adding or removing rows there leaves items unchanged,
        // though both lists share the same models; dialog is assigned only after this line, so the
        // adapter must not read it while it is being constructed.
        this.adapter = new SelectionListAdapter(context, new java.util.ArrayList<>(items), this);
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(this.adapter);
        this.dialog = new Dialog(context);
        this.dialog.setContentView(list);
    }
}
