/*
 * Click listener for StringAdapter rows that reports the row's string and position to the
 * adapter's clickListener. Mode 0 reports an item click; every other mode reports a delete.
 */
package app.ui.list;

import android.view.View;

public final class ItemClickHandler implements View.OnClickListener {
    public final int mode;
    public final StringAdapter owner;
    public final int position;
    public final String value;

    public ItemClickHandler(StringAdapter adapter, String value, int position, int mode) {
        this.mode = mode;
        this.owner = adapter;
        this.value = value;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                this.owner.clickListener.onClickItem(this.value, this.position);
                break;
            default:
                this.owner.clickListener.onClickDelete(this.value, this.position);
                break;
        }
    }
}
