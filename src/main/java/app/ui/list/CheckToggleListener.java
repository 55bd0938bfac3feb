/*
 * Flips the check box of a bookmark row when a view is clicked.
 */
package app.ui.list;

import android.view.View;
import android.widget.CompoundButton;

public final class CheckToggleListener implements View.OnClickListener {

  public final int mode;
  public final BookPageHolder target;

  public CheckToggleListener(BookPageHolder target, int mode) {
    this.mode = mode;
    this.target = target;
  }

  @Override
  public final void onClick(View view) {
    CompoundButton button = null;
    // All three branches do the same thing, so the value of mode does not change the outcome.
    switch (this.mode) {
      case 0:
        button = this.target.checkBox;
        button.setChecked(!button.isChecked());
        break;
      case 1:
        button = this.target.checkBox;
        button.setChecked(!button.isChecked());
        break;
      default:
        button = this.target.checkBox;
        button.setChecked(!button.isChecked());
    }

  }
}
