package com.ralrorel.app.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.ralrorel.app.R;

import common.AlertParams;
import common.AlertDialogBuilder;

public class CheckNotifyDialogFragment extends DialogFragment {

    private static final String BUNDLE_KEY = "Key_CurrentItem";
    private OnCheckNotifyDialogClickListener mListener;

    public CheckNotifyDialogFragment() {
        // Required empty public constructor
    }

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

        mListener = (OnCheckNotifyDialogClickListener) getActivity();
        if (!(mListener instanceof OnCheckNotifyDialogClickListener)) {
            throw new ClassCastException("実装エラー");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final int currentItem = getArguments().getInt(BUNDLE_KEY);

        setCancelable(false);

        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(getActivity())
                .setTitle("確認");
        AlertParams params = alertDialogBuilder.params;
        params.message = getString(R.string.go_to_setting_notification_system);
        params.positiveButtonText = "はい";
        params.positiveButtonListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mListener.onOKClicked(currentItem);
            }
        };
        params.negativeButtonText = "いいえ";
        params.negativeButtonListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mListener.onCancelClicked(currentItem);
            }
        };

        return alertDialogBuilder.create();
    }

    //Activityへ戻す値
    public interface OnCheckNotifyDialogClickListener {
        void onOKClicked(int position);

        void onCancelClicked(int position);
    }

}
