/*
 * Shows a three-level book tree as a flat RecyclerView list of BookModel rows, with view types 0,
 * 1 and 2 for first-level, second-level and leaf rows. Expanding a row inserts its children right
 * after it, and collapsing removes the rows that follow it. So every visible row always sits after
 * its parent, which the check listeners rely on when they walk backwards. The listeners write
 * model flags and call back here for counts and redraws, while two flags keep them out of binding
 * and expand or collapse.
 */
package book.selection;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrorel.app.R;
import com.ralrorel.app.activity.HumanDbSearchSettingActivity;
import com.ralrorel.app.data.BookModel;

import java.util.ArrayList;
import java.util.Iterator;

public final class BookTreeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final HumanDbSearchSettingActivity activity;
    /**
     * The BookModel rows currently visible; this is the list passed to the constructor, changed in
     * place by expand and collapse.
     */
    public final ArrayList items;
    /**
     * True only during onBindViewHolder, so check listeners ignore the callbacks that setChecked
     * fires there.
     */
    public boolean isBinding = false;
    /**
     * Set by ExpandClickListener before expand or collapse and cleared at their end; taps are
     * ignored while it is set.
     */
    public boolean isUpdating = false;

    public BookTreeAdapter(ArrayList arrayList, HumanDbSearchSettingActivity humanDbSearchSettingActivity) {
        this.items = arrayList;
        this.activity = humanDbSearchSettingActivity;
    }

    /**
     * Removes the rows after position that belong to the row there. For a first-level row that is
     * everything up to the next first-level row or the end; for a second-level row, up to the next
     * first- or second-level row. For example, with [F, S1, L1, L2, S2], collapsing S1 at 1
     * removes L1 and L2 and stops at S2. Removing at the same index each time works because the
     * next row shifts into it.
     */
    public final void collapse(int position) {
        ArrayList arrayList = this.items;
        BookModel bookModel = (BookModel) arrayList.get(position);
        int next = position + 1;
        int type = bookModel.type.getInt();
        if (type != 0) {
            if (type == 1) {
                while (next != arrayList.size()
                        && ((BookModel) arrayList.get(next)).type != BookModel.Type.FIRST
                        && ((BookModel) arrayList.get(next)).type != BookModel.Type.SECOND) {
                    arrayList.remove(next);
                }
                notifyDataSetChanged();
            }
        } else {
            while (next != arrayList.size()
                    && ((BookModel) arrayList.get(next)).type != BookModel.Type.FIRST) {
                arrayList.remove(next);
            }
            notifyDataSetChanged();
        }
        // Cleared whatever the row type, so the flag never stays set after this call.
        this.isUpdating = false;
    }

    /**
     * Inserts only the row's direct children right behind it, advancing position before each
     * insert so they keep their model order.
     */
    public final void expand(int position) {
        ArrayList arrayList = this.items;
        BookModel bookModel = (BookModel) arrayList.get(position);
        int type = bookModel.type.getInt();
        if (type != 0) {
            if (type == 1) {
                Iterator<BookModel> it = bookModel.childModels.iterator();
                while (it.hasNext()) {
                    BookModel child = it.next();
                    position++;
                    arrayList.add(position, child);
                }
                notifyDataSetChanged();
            }
        } else {
            Iterator<BookModel> it = bookModel.childModels.iterator();
            while (it.hasNext()) {
                BookModel child = it.next();
                position++;
                arrayList.add(position, child);
            }
            notifyDataSetChanged();
        }
        this.isUpdating = false;
    }

    /**
     * Counts the checked children of every visible row that has a child list, so a row is counted
     * through its visible parent. For example, F expanded showing S1 (checked, two checked leaves)
     * and S2 (unchecked, none checked) gives 1 + 2 + 0 = 3. A null list gives 0.
     */
    public final int getCheckedCount() {
        ArrayList arrayList = this.items;
        if (arrayList == null) {
            return 0;
        }
        Iterator it = arrayList.iterator();
        int count = 0;
        while (it.hasNext()) {
            BookModel bookModel = (BookModel) it.next();
            if (!(bookModel.childModels == null)) {
                for (BookModel child : bookModel.childModels) {
                    if (child.dbBook.isChecked()) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final int getItemViewType(int position) {
        return ((BookModel) this.items.get(position)).type.getInt();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Raised for the whole bind so the setChecked calls below are ignored; those calls fire
        // any listener left from an earlier bind of this recycled holder.
        this.isBinding = true;
        ArrayList arrayList = this.items;
        BookModel bookModel = (BookModel) arrayList.get(position);
        int type = bookModel.type.getInt();
        if (type != 0) {
            if (type != 1) {
                if (type == 2) {
                    LeafHolder leafHolder = (LeafHolder) holder;

                    leafHolder.title.setText(bookModel.dbBook.getName());

                    leafHolder.checkBox.setChecked(bookModel.dbBook.isChecked());

                    leafHolder.checkBox.setOnCheckedChangeListener(new ChildCheckListener(this, bookModel, position, 1));
                }
            } else {
                SecondLevelHolder secondLevelHolder = (SecondLevelHolder) holder;
                secondLevelHolder.title.setText(bookModel.dbBook.getName());

                secondLevelHolder.checkBox.setChecked(bookModel.dbBook.isChecked());

                secondLevelHolder.checkBox.setSelected(bookModel.dbBook.isSelected());

                ArrayList<BookModel> childModels = bookModel.childModels;
                // Rows without children hide the arrow and are given no click or check listener in
                // this branch.
                if (childModels == null || childModels.size() == 0) {
                    secondLevelHolder.arrow.setVisibility(View.INVISIBLE);
                    holder.itemView.setOnClickListener(null);
                    secondLevelHolder.checkBox.setOnCheckedChangeListener(null);
                } else {
                    // A recycled holder may have had its arrow hidden by an earlier childless row,
                    // so it is shown again here.
                    if (secondLevelHolder.arrow.getVisibility() == View.INVISIBLE) {
                        secondLevelHolder.arrow.setVisibility(View.VISIBLE);
                    }
                    if (bookModel.isExpanded) {
                        secondLevelHolder.arrow.setImageResource(R.drawable.arrowup);
                    } else {
                        secondLevelHolder.arrow.setImageResource(R.drawable.arrowdown);
                    }
                    holder.itemView.setOnClickListener(new ExpandClickListener(this, bookModel, position, 1));
                    ((SecondLevelHolder) holder).checkBox.setOnCheckedChangeListener(new ChildCheckListener(this, bookModel, position, 0));
                }
            }
        } else {
            FirstLevelHolder firstLevelHolder = (FirstLevelHolder) holder;
            firstLevelHolder.title.setText(bookModel.dbBook.getName());

            firstLevelHolder.checkBox.setChecked(bookModel.dbBook.isChecked());

            firstLevelHolder.checkBox.setSelected(bookModel.dbBook.isSelected());

            ArrayList<BookModel> childModels = bookModel.childModels;
            if (childModels == null || childModels.size() == 0) {
                firstLevelHolder.arrow.setVisibility(View.INVISIBLE);
                holder.itemView.setOnClickListener(null);
                firstLevelHolder.checkBox.setOnCheckedChangeListener(null);
            } else {
                if (firstLevelHolder.arrow.getVisibility() == View.INVISIBLE) {
                    firstLevelHolder.arrow.setVisibility(View.VISIBLE);
                }
                if (bookModel.isExpanded) {
                    firstLevelHolder.arrow.setImageResource(R.drawable.arrowup);
                } else {
                    firstLevelHolder.arrow.setImageResource(R.drawable.arrowdown);
                }
                holder.itemView.setOnClickListener(new ExpandClickListener(this, bookModel, position, 0));
                ((FirstLevelHolder) holder).checkBox.setOnCheckedChangeListener(new ParentCheckListener(this, bookModel));
            }
        }
        this.isBinding = false;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The view type comes from getItemViewType; any type other than 0, 1 or 2 yields null.
        if (viewType == 0) {
            return new FirstLevelHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.first_level_list_item_one, viewGroup, false));
        }
        if (viewType == 1) {
            return new SecondLevelHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.second_level_list_item_one, viewGroup, false));
        }
        if (viewType != 2) {
            return null;
        }
        return new LeafHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.third_level_list_item_one, viewGroup, false));
    }
}
