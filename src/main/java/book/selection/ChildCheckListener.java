/*
 * Handles checkbox changes on rows below the first level and keeps the ancestors' checked and
 * selected flags in line with their children. Kind 0 is bound to second-level rows: it pushes the
 * new value down to their leaves, then updates the first-level parent. Any other kind is bound to
 * leaf rows: it changes only the leaf, then updates its second-level and first-level ancestors.
 * Both kinds walk backwards through the adapter's flat list and finish by reporting the checked
 * count and redrawing.
 */
package book.selection;

import android.widget.CompoundButton;

import com.ralrorel.app.data.BookModel;

import java.util.Iterator;

public final class ChildCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final BookTreeAdapter adapter;
    public final BookModel model;
    public final int position;

    /**
     * position must be the row's index in the adapter's items when it was bound, because the
     * upward walk starts from it.
     */
    public ChildCheckListener(BookTreeAdapter bookTreeAdapter, BookModel bookModel, int position, int kind) {
        this.kind = kind;
        this.adapter = bookTreeAdapter;
        this.model = bookModel;
        this.position = position;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        int kind = this.kind;
        BookTreeAdapter bookTreeAdapter = this.adapter;
        BookModel bookModel = this.model;
        int position = this.position;
        switch (kind) {
            case 0:
                if (!bookTreeAdapter.isBinding) {

                    bookModel.dbBook.setChecked(isChecked);
                    bookModel.dbBook.setSelected(isChecked);

                    // Both flags were just set to isChecked, so this branch runs exactly when the
                    // box was checked; leaves get only their checked flag changed.
                    if (bookModel.dbBook.isSelected() || bookModel.dbBook.isChecked()) {
                        for (BookModel child : bookModel.childModels) {
                            child.dbBook.setChecked(true);
                        }
                    } else {
                        Iterator<BookModel> it = bookModel.childModels.iterator();
                        while (it.hasNext()) {
                            BookModel child = it.next();
                            child.dbBook.setChecked(false);
                        }
                    }
                    // Walk back to the first-level parent and update its state:
                    // checked and selected when all children are, checked only when some are
                    while (true) {
                        // Steps back one row at a time and skips rows until the nearest
                        // first-level row, which is the clicked row's parent. A first-level row
                        // must exist above the clicked row, since the walk has no lower bound.
                        position--;
                        BookModel parent = (BookModel) bookTreeAdapter.items.get(position);
                        if (parent.type == BookModel.Type.FIRST) {
                            boolean anySelected = false;
                            boolean allSelected = true;
                            // Aggregates the parent's children by their selected flag. All
                            // selected makes the parent checked and selected; some selected makes
                            // it checked only; none clears both. An empty child list leaves
                            // allSelected true, so the parent ends up checked and selected.
                            for (BookModel child : parent.childModels) {
                                if (child.dbBook.isSelected()) {
                                    anySelected = true;
                                } else {
                                    allSelected = false;
                                }
                            }
                            if (allSelected) {
                                parent.dbBook.setSelected(true);
                                parent.dbBook.setChecked(true);
                            } else if (anySelected) {
                                parent.dbBook.setSelected(false);
                                parent.dbBook.setChecked(true);
                            } else {
                                parent.dbBook.setSelected(false);
                                parent.dbBook.setChecked(false);
                            }

                            bookTreeAdapter.activity.onCheckedCount(bookTreeAdapter.getCheckedCount(), true);

                            bookTreeAdapter.notifyDataSetChanged();
                            return;
                        }
                    }
                }
                return;
            default:
                if (!bookTreeAdapter.isBinding) {

                    // A leaf changes only its checked flag; the walk below derives its ancestors
                    // from it.
                    bookModel.dbBook.setChecked(isChecked);

                    // Walk back through the second-level parent up to the first-level one, updating each
                    while (true) {
                        // Every second-level row passed on the way back is recomputed from its
                        // children's checked flags, starting with the leaf's own parent. For
                        // example, with items [F, S, L1, L2] and L2 at index 3, the walk skips L1,
                        // recomputes S at 1, then recomputes F at 0 and stops.
                        position--;
                        BookModel parent = (BookModel) bookTreeAdapter.items.get(position);
                        if (parent.type == BookModel.Type.SECOND) {
                            boolean anyChecked = false;
                            boolean allChecked = true;
                            for (BookModel child : parent.childModels) {
                                if (child.dbBook.isChecked()) {
                                    anyChecked = true;
                                } else {
                                    allChecked = false;
                                }
                            }
                            if (allChecked) {
                                parent.dbBook.setChecked(true);
                                parent.dbBook.setSelected(true);
                            } else if (anyChecked) {
                                parent.dbBook.setChecked(true);
                                parent.dbBook.setSelected(false);
                            } else {
                                parent.dbBook.setChecked(false);
                                parent.dbBook.setSelected(false);
                            }
                        }
                        // The first-level row counts a second-level child as checked by its
                        // checked flag and as complete by its selected flag, so a partly checked
                        // second-level child counts as checked here but not as complete.
                        if (parent.type == BookModel.Type.FIRST) {
                            boolean anyChecked = false;
                            boolean allChecked = true;
                            for (BookModel child : parent.childModels) {
                                if (child.dbBook.isChecked()) {
                                    anyChecked = true;
                                }
                                if (!child.dbBook.isSelected()) {
                                    allChecked = false;
                                }
                            }
                            if (allChecked) {
                                parent.dbBook.setChecked(true);
                                parent.dbBook.setSelected(true);
                            } else if (anyChecked) {
                                parent.dbBook.setChecked(true);
                                parent.dbBook.setSelected(false);
                            } else {
                                parent.dbBook.setChecked(false);
                                parent.dbBook.setSelected(false);
                            }

                            // The count is taken after both ancestors are updated, so the activity
                            // sees the final state.
                            bookTreeAdapter.activity.onCheckedCount(bookTreeAdapter.getCheckedCount(), true);

                            bookTreeAdapter.notifyDataSetChanged();
                            return;
                        }
                    }
                }
                return;
        }
    }
}
