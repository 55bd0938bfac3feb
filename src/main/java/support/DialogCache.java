/*
 * The alert dialogs on screen, at most one per kind: WebViewActivity shows its "no connection"
 * alert only while slot 2 is empty and puts it there; DialogDismissListener empties the slot when
 * the alert goes away. okListener is the alert's OK button, which closes it.
 */
package support;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.SparseArray;

import app.ui.DismissOnClickListener;

public final class DialogCache {
    public static final SparseArray<AlertDialog> dialogs = new SparseArray<>();
    public static final DialogInterface.OnClickListener okListener = new DismissOnClickListener();
}
