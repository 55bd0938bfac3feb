/*
 * One RecyclerView adapter for three kinds of selection list, with the kind fixed at construction.
 * Kind 0 shows date filter choices as checked text rows from DialogCheckedModels. Kind 1 shows
 * books, and any other kind shows volumes. Each bind attaches a new click dispatcher that carries
 * the row position and a mode (5, 3 or 7), so a recycled holder always reports its current row.
 */
package app.ui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrorel.app.R;
import com.ralrorel.app.activity.HumanRevolutionActivity;
import com.ralrorel.app.data.DialogCheckedModels;
import com.ralrorel.app.data.pojo.Book;
import com.ralrorel.app.data.pojo.Volume;

import dialog.DateFilterDialogBuilder;

import java.util.ArrayList;
import java.util.List;

public final class SelectionListAdapter extends RecyclerView.Adapter {

    /**
     * The constructor sets this value; onCreateViewHolder and onBindViewHolder both switch on it,
     * and the viewType argument is ignored.
     */
    public final int kind;
    public final Context context;
    public final List items;
    /**
     * Set only by the date filter constructor.
     */
    public Object listener;

    /**
     * The caller chooses the kind; kinds 1 and up inflate through the context cast to
     * HumanRevolutionActivity, which this constructor guarantees.
     */
    public SelectionListAdapter(HumanRevolutionActivity activity, List items, int type) {
        this.kind = type;
        this.context = activity;
        this.items = items;
    }

    /**
     * 日付フィルタ選択用
     */
    public SelectionListAdapter(Context context, ArrayList<DialogCheckedModels> models, DateFilterDialogBuilder listener) {
        super();
        this.kind = 0;
        this.context = context;
        this.items = models;
        this.listener = listener;
    }

    @Override
    public final int getItemCount() {
        // Every branch returns the list size, so an empty list shows no rows.
        int size = 0;

        switch (this.kind) {
            case 0:
                size = ((ArrayList) this.items).size();
                break;
            case 1:
                size = this.items.size();
                break;
            default:
                size = this.items.size();
        }

        return size;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        switch (this.kind) {
            case 0:
                CheckedTextHolder ctH = (CheckedTextHolder) holder;
                // Reads the name through the holder's owning adapter.
                ctH.checkedTextView.setText(((ArrayList<DialogCheckedModels>) ctH.owner.items).get(position).getName());
                // The check mark drawable follows the model's checked flag on every bind, so
                // recycled rows are redrawn correctly.
                if (((ArrayList<DialogCheckedModels>) ctH.owner.items).get(position).isChecked()) {
                    ctH.checkedTextView.setCheckMarkDrawable(R.drawable.btn_check_on);
                } else {
                    ctH.checkedTextView.setCheckMarkDrawable(R.drawable.list_parts_normal_withcheckbox_icon);
                }
                ctH.checkedTextView.setOnClickListener(new ClickDispatcher(position, 5, ctH));

                break;
            case 1:
                BookHolder bookHolder = (BookHolder) holder;

                Book book = (Book) items.get(position);
                // A null book is skipped, and the holder keeps the text and listener of whatever
                // it showed before.
                if (book != null) {

                    bookHolder.titleView.setText(book.getBookName());
                    // Mode 3 marks a book tap, while volume rows use mode 7.
                    bookHolder.container.setOnClickListener(new ItemClickDispatcher(this, book, position, 3));
                }

                break;
            default:
                SectionViewHolder sectionViewHolder = (SectionViewHolder) holder;

                Volume volume = (Volume) items.get(position);
                if (volume != null) {

                    sectionViewHolder.titleView.setText(volume.getVolumeName());
                    sectionViewHolder.root.setOnClickListener(new ItemClickDispatcher(this, volume, position, 7));

                }

                break;
        }

    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;
        View rowView = null;

        switch (this.kind) {
            case 0:

                // Inflated without a parent, so MATCH_PARENT width and WRAP_CONTENT height are set
                // here.
                rowView = LayoutInflater.from(context).inflate(R.layout.list_row_sort_select, null);
                rowView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));

                holder = new CheckedTextHolder(this, rowView);
                break;
            case 1:

                // Books and volumes share the list_row_book_select layout and differ only in the
                // holder class.
                rowView = LayoutInflater.from((HumanRevolutionActivity) context).inflate(R.layout.list_row_book_select, parent, false);

                holder = new BookHolder(rowView);
                break;
            default:

                rowView = LayoutInflater.from((HumanRevolutionActivity) context).inflate(R.layout.list_row_book_select, parent, false);

                holder = new SectionViewHolder(rowView);
                break;

        }

        return holder;
    }
}
