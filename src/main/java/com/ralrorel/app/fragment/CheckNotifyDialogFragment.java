/*
 * Shows a confirmation dialog that cannot be dismissed by cancelling and reports which button was
 * pressed, together with the item index given to newInstance, to the host activity. The activity
 * must implement OnCheckNotifyDialogClickListener; it is resolved in onAttach and called from the
 * button handlers.
 */
package com.ralrorel.app.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.ralrorel.app.R;

import androidx.appcompat.app.AlertDialog;

public class CheckNotifyDialogFragment extends DialogFragment {

    private static final String BUNDLE_KEY = "Key_CurrentItem";
    private OnCheckNotifyDialogClickListener mListener;

    public CheckNotifyDialogFragment() {
        // Required empty public constructor
    }

    /**
     * The index is kept in the arguments so it survives recreation of the dialog.
     */
    public static CheckNotifyDialogFragment newInstance(int currentItem) {
        CheckNotifyDialogFragment fragment = new CheckNotifyDialogFragment();
        Bundle args = new Bundle();
        args.putInt(BUNDLE_KEY, currentItem);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Casting the host activity throws ClassCastException when it does not implement the
        // listener.
        mListener = (OnCheckNotifyDialogClickListener) getActivity();
        if (!(mListener instanceof OnCheckNotifyDialogClickListener)) {
            throw new ClassCastException("実装エラー");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Requires creation through newInstance, since getArguments is otherwise null.
        final int currentItem = getArguments().getInt(BUNDLE_KEY);

        // Back and outside taps are disabled, so the dialog closes only through one of its two
        // buttons.
        setCancelable(false);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity())
                .setTitle("確認");
        alertDialogBuilder.setMessage(getString(R.string.go_to_setting_notification_system));
        alertDialogBuilder.setPositiveButton("はい", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mListener.onOKClicked(currentItem);
            }
        });
        alertDialogBuilder.setNegativeButton("いいえ", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mListener.onCancelClicked(currentItem);
            }
        });

        return alertDialogBuilder.create();
    }

    //Activityへ戻す値
    public interface OnCheckNotifyDialogClickListener {
        /**
         * Called from the positive button with the index passed to newInstance.
         */
        void onOKClicked(int position);

        /**
         * Called from the negative button with the same index.
         */
        void onCancelClicked(int position);
    }

}
