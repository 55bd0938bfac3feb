/*
 * On click, disables the holder's container and starts a ClickDelayTimer built with the value 2
 * and this listener. The owning adapter, the holder and a label are kept in public fields.
 */
package app.ui.list;

import android.view.View;

public final class DelayedClickListener implements View.OnClickListener {
    public final ItemListAdapter owner;
    public final NumberedItemViewHolder holder;
    public final String label;

    public DelayedClickListener(ItemListAdapter owner, NumberedItemViewHolder holder, String label) {
        this.owner = owner;
        this.holder = holder;
        this.label = label;
    }

    @Override
    public void onClick(View v) {
        // ボタンをクリック不可にする
        holder.container.setEnabled(false);

        new ClickDelayTimer(2, this).start();
    }
}
