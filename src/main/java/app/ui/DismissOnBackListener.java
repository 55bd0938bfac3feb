/*
 * Key listener that dismisses its stored dialog on the back key.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

public final class DismissOnBackListener
  implements DialogInterface.OnKeyListener
{
  private final AlertDialog dialog;
  
  public DismissOnBackListener(AlertDialog dialog)
  {
    this.dialog = dialog;
  }
  
  public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event)
  {
    // 4 is the back key
    if (keyCode == 4) {
      this.dialog.dismiss();
    }
    // Returning false leaves the event unconsumed, so the dialog's own key handling still runs.
    return false;
  }
}
