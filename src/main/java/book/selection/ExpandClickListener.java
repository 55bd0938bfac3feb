/*
 * Toggles a row that has children between expanded and collapsed when the row is tapped. The
 * adapter binds one instance per first-level row (kind 0) and per second-level row (kind 1). Each
 * instance holds the row's model and its index in the adapter's flat list. Both kinds run the same
 * steps.
 */
package book.selection;

import android.view.View;

import com.ralrorel.app.data.BookModel;

public final class ExpandClickListener implements View.OnClickListener {
    public final int kind;
    public final BookTreeAdapter adapter;
    public final BookModel model;
    public final int position;

    public ExpandClickListener(BookTreeAdapter bookTreeAdapter, BookModel bookModel, int position, int kind) {
        this.kind = kind;
        this.adapter = bookTreeAdapter;
        this.model = bookModel;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        BookTreeAdapter bookTreeAdapter = this.adapter;
        BookModel bookModel = this.model;
        int position = this.position;
        // isUpdating is set here and cleared by the adapter at the end of expand or collapse, so a
        // tap that arrives while it is still set does nothing.
        switch (kind) {
            case 0:
                if (!bookTreeAdapter.isUpdating) {
                    bookTreeAdapter.isUpdating = true;

                    // The model's flag is flipped before the list changes, so the rebind after
                    // notifyDataSetChanged draws the arrow that matches the new state.
                    if (bookModel.isExpanded) {
                        bookModel.isExpanded = false;

                        bookTreeAdapter.collapse(position);
                        return;
                    }
                    bookModel.isExpanded = true;

                    bookTreeAdapter.expand(position);
                    return;
                }
                return;
            default:
                if (!bookTreeAdapter.isUpdating) {
                    bookTreeAdapter.isUpdating = true;

                    if (bookModel.isExpanded) {
                        bookModel.isExpanded = false;

                        bookTreeAdapter.collapse(position);
                        return;
                    }
                    bookModel.isExpanded = true;

                    bookTreeAdapter.expand(position);
                }
                return;
        }
    }
}
