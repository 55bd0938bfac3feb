/*
 * Builds an AlertDialog from string and boolean keys in its arguments, or in the saved state when
 * the dialog is recreated, and reports button presses to the host activity, which must implement
 * ButtonClickListener. onSaveInstanceState copies the same keys from the arguments, so
 * onCreateDialog reads one set of keys in both cases. Clicks go through NegativeClickListener,
 * with kind 0 for the positive button and kind 1 for the negative one.
 */
package app.dialog;

import com.ralrorel.app.dialog.AlertType;

import app.ui.list.CheckChangeListener;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.ralrorel.app.R;

/**
 * アラートダイアログ
 */
public final class AlertDialogFragment extends DialogFragment {

    public ButtonClickListener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // An activity that lacks ButtonClickListener fails at attach time with ClassCastException,
        // not at the first click.
        if (activity instanceof ButtonClickListener) {
            listener = (ButtonClickListener) activity;
        } else {
            throw new ClassCastException("activity が OnAlertDialogEventListener を実装していません.");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // A fresh dialog reads the arguments; a recreated one reads the keys written by
        // onSaveInstanceState.
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }

        // Without an activity there is no context for the builder, so no dialog is created.
        if (getActivity() == null) {
            return null;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // message
        String messageText = savedInstanceState.getString("MESSAGE_TEXT");
        if (messageText != null) {
            builder.setMessage(messageText);
        }

        // error type
        if (savedInstanceState.getSerializable("DIALOG_TYPE") == AlertType.ERROR) {
            // Only the ERROR type gets a title; other types show the message alone.
            builder.setTitle(getString(R.string.dialog_error_title));
        }

        // positive
        String posText = savedInstanceState.getString("POSITIVE_TEXT");
        // Both a missing and an empty string fall back to the OK label.
        if (TextUtils.isEmpty(posText)) {
            posText = getString(R.string.ok);
        }
        builder.setPositiveButton(posText, new NegativeClickListener(this, savedInstanceState, 0));


        // The checkbox layout is added only on request, because getBoolean returns false when the
        // key is absent.
        if (savedInstanceState.getBoolean("CHECKBOX_FLG", false)) {

            CheckBox checkBox;

            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View dialogView = inflater.inflate(R.layout.alert_dialog_fragment, null);
            builder.setView(dialogView);

            checkBox = dialogView.findViewById(R.id.alert_dialog_checkbox);

            checkBox.setOnCheckedChangeListener(new CheckChangeListener(5, this, savedInstanceState));

        }

        // negative
        if (!savedInstanceState.getBoolean("SINGLE_BTN_FLG")) {
            String negText = savedInstanceState.getString("NEGATIVE_TEXT");
            if (TextUtils.isEmpty(negText)) {
                negText = getString(R.string.cancel);
            }

            builder.setNegativeButton(negText, new NegativeClickListener(this, savedInstanceState, 1));
        }

        // create dialog
        Dialog dialog = builder.create();
        // A missing CANCELABLE_FLG reads as false, which leaves the dialog not cancelable by the
        // back key or an outside touch.
        dialog.setCancelable(savedInstanceState.getBoolean("CANCELABLE_FLG"));

        return dialog;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {

        // Backup temporary variables
        Bundle args = getArguments();
        outState.putSerializable("DIALOG_TYPE", args.getSerializable("DIALOG_TYPE"));
        outState.putString("POSITIVE_TEXT", args.getString("POSITIVE_TEXT"));
        outState.putString("NEGATIVE_TEXT", args.getString("NEGATIVE_TEXT"));
        outState.putString("MESSAGE_TEXT", args.getString("MESSAGE_TEXT"));
        outState.putBoolean("SINGLE_BTN_FLG", args.getBoolean("SINGLE_BTN_FLG"));
        outState.putBoolean("CANCELABLE_FLG", args.getBoolean("CANCELABLE_FLG"));
        outState.putBoolean("CHECKBOX_FLG", args.getBoolean("CHECKBOX_FLG"));
        super.onSaveInstanceState(outState);
    }
}
