/*
 * Shows a spinning, non-cancelable progress dialog whose message comes from the progress_message
 * argument, or a default initializing text when that argument is absent.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Bundle;

import com.ralrorel.app.R;

import java.util.Objects;

/**
 * プログレスダイアログ
 */
public final class ProgressDialogFragment extends DialogFragment {

    /**
     * Must be set by the caller before the dialog is created; while it is null, onCreateDialog
     * returns no dialog.
     */
    public Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is kept across configuration changes, so an activity set earlier is
        // replaced with the new activity when the fragment is attached again after a rotation.
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (this.activity != null) {
            this.activity = activity;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Objects.toString(savedInstanceState);
        if (activity == null) {
            return null;
        }

        ProgressDialog dialog = new ProgressDialog(activity);

        Bundle args = getArguments();
        if (args != null && args.containsKey("progress_message")) {
            dialog.setMessage(args.get("progress_message").toString());
        } else {
            dialog.setMessage(getString(R.string.initializing));
        }

        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Cancelability is set on the fragment, so back presses and outside taps do not dismiss
        // the progress dialog.
        setCancelable(false);

        return dialog;
    }
}
