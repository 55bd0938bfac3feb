/*
 * Shows the helper's shared alert fragment from the main looper once ActivityHelper.showAlert has
 * filled its arguments and sent a message.
 */
package app.db;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.dialog.AlertDialogFragment;
import app.dialog.AlertDialogParams;

public final class DialogHandler extends Handler {
    public final ActivityHelper helper;
    public final Activity activity;
    public final AlertDialogParams params;


    public DialogHandler(ActivityHelper helper, Looper looper, AlertDialogParams params, Activity activity) {
        super(looper);
        this.helper = helper;
        this.params = params;
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        // Every message is handled alike, whatever its what value; the cancelable flag is applied
        // just before show.
        helper.alertDialog.setCancelable(params.cancelable);
        helper.alertDialog.show(activity.getFragmentManager(), AlertDialogFragment.class.getSimpleName());
    }
}
