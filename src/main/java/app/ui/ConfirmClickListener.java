/*
 * Dialog click listener that runs onConfirm only when the check box is ticked, then runs onCancel
 * if present, and dismisses the dialog last.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.CheckBox;

import app.config.ActivityAction;
import jp.belralin.dxviewer.views.MobileDownloadCheckRunnable;

public final class ConfirmClickListener
  implements DialogInterface.OnClickListener
{
  public final CheckBox checkBox;
  public final MobileDownloadCheckRunnable onConfirm;
  public final ActivityAction onCancel;
  
  public ConfirmClickListener(CheckBox checkBox, MobileDownloadCheckRunnable onConfirm, ActivityAction onCancel)
  {
    this.checkBox = checkBox;
    this.onConfirm = onConfirm;
    this.onCancel = onCancel;
  }
  
  public void onClick(DialogInterface dialog, int which)
  {
    if (this.checkBox.isChecked()) {
      this.onConfirm.run();
    }
    // This runs whether or not onConfirm ran.
    if (this.onCancel != null) {
      this.onCancel.run();
    }
    dialog.dismiss();
  }
}
