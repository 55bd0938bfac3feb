/*
 * Click handler for a category row's arrow buttons. It moves the category at the captured position
 * one step down or up in the adapter's categories list, then asks the adapter to redraw. Moves
 * past either end are ignored.
 */
package app.ui.list;

import android.view.View;

import com.ralrorel.app.data.CategoryModel;

public final class MoveItemClickListener implements View.OnClickListener {
    /**
     * 0 moves the item toward the end of the list; any other value moves it toward the start,
     * matching the down and up buttons in CategoryAdapter.
     */
    public final int direction;
    public final CategoryAdapter adapter;
    public final int position;
    public MoveItemClickListener(CategoryAdapter adapter, int position, int direction) {
        this.direction=direction;
        this.adapter= adapter;
        this.position = position;
    }

    public final void onClick(View view) {
        switch (this.direction) {
            case 0:
                int size = this.adapter.categories.size() - 1;
                int position = this.position;
                // The last item cannot move down. Example: [A, B, C] at position 1 removes B,
                // giving [A, C], then inserts it at 2, giving [A, C, B].
                if (position != size) {
                    CategoryModel movedDown = (CategoryModel) this.adapter.categories.get(position);
                    this.adapter.categories.remove(this.position);
                    this.adapter.categories.add(this.position + 1, movedDown);
                    // The redraw rebinds every row with fresh listeners, which matters because
                    // this listener's position no longer matches the moved item.
                    this.adapter.notifyDataSetChanged();
                    return;
                }
                return;
            default:
                // The first item cannot move up; for position 2 in [A, B, C] the result is [A, C,
                // B].
                if (this.position != 0) {
                    CategoryModel movedUp = (CategoryModel) this.adapter.categories.get(this.position);
                    this.adapter.categories.remove(this.position);
                    this.adapter.categories.add(this.position - 1, movedUp);
                    this.adapter.notifyDataSetChanged();
                }
        }
    }
}
