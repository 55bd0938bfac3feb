/*
 * Click handler that flips the checked state of the row holder's checkbox, so a tap anywhere on
 * the bound view toggles it.
 */
package app.ui.list;

import android.view.View;

public final class CheckToggleClickListener implements View.OnClickListener {
    public final int mode;
    public final ArticleListHolder holder;

    public CheckToggleClickListener(ArticleListHolder holder,int default_mode) {
        this.mode=default_mode;
        this.holder = holder;
    }

    public final void onClick(View view) {
        switch (this.mode) {
            case 1:
                // setChecked also fires any checked-change listener on the checkbox, so a toggle
                // here behaves like tapping the box itself.
                this.holder.checkBox.setChecked(!this.holder.checkBox.isChecked());
                return;
            default:
                this.holder.checkBox.setChecked(!this.holder.checkBox.isChecked());

        }
    }
}
