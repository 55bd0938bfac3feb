/*
 * Pushes a first-level checkbox change down the whole subtree. The row, its children and their
 * children all get the new value for both checked and selected. The activity then receives the new
 * checked count and the list is redrawn.
 */
package book.selection;

import android.widget.CompoundButton;

import com.ralrorel.app.data.BookModel;

import java.util.Iterator;

public final class ParentCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final BookTreeAdapter adapter;
    public final BookModel model;

    public ParentCheckListener(BookTreeAdapter bookTreeAdapter, BookModel bookModel) {
        this.adapter = bookTreeAdapter;
        this.model = bookModel;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        BookTreeAdapter bookTreeAdapter = this.adapter;
        // Ignored while the adapter is binding, because setChecked in onBindViewHolder fires
        // whatever listener a recycled checkbox still carries.
        if (!bookTreeAdapter.isBinding) {
            BookModel bookModel = this.model;
            bookModel.dbBook.setChecked(isChecked);
            bookModel.dbBook.setSelected(isChecked);
            Iterator<BookModel> it = bookModel.childModels.iterator();
            while (it.hasNext()) {
                BookModel child = it.next();
                child.dbBook.setChecked(isChecked);
                child.dbBook.setSelected(isChecked);
                // Only two levels below the row are walked, matching the adapter's three row
                // types.
                for (BookModel grandChild : child.childModels) {
                    grandChild.dbBook.setChecked(isChecked);
                    grandChild.dbBook.setSelected(isChecked);
                }
            }
            int checkedCount = bookTreeAdapter.getCheckedCount();

            bookTreeAdapter.activity.onCheckedCount(checkedCount, true);

            bookTreeAdapter.notifyDataSetChanged();
        }
    }
}
