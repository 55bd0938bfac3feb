/*
 * When an alert kept in DialogCache goes away, frees its slot (so the next alert of that kind can be
 * shown) and then runs the action given, e.g. loading the page again.
 */
package support;

import android.app.AlertDialog;
import android.content.DialogInterface;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final Runnable action;

    public DialogDismissListener(Runnable action) {
        this.action = action;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        synchronized (DialogCache.class) {
            int index = DialogCache.dialogs.indexOfValue((AlertDialog) dialog);
            if (index >= 0) {
                DialogCache.dialogs.removeAt(index);
            }
        }
        if (this.action != null) {
            this.action.run();
        }
    }
}
