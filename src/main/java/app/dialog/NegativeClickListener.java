/*
 * Handles dialog button clicks in one of three modes set at construction. Kinds 0 and 1 pass the
 * AlertDialogFragment's positive or negative press to its ButtonClickListener, with the
 * DIALOG_TYPE from the bundle, and then dismiss the fragment. The checkbox constructor sets kind
 * 2, which runs an optional ActivityAction and dismisses the dialog.
 */
package app.dialog;

import com.ralrorel.app.dialog.AlertType;

import app.config.ActivityAction;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.CheckBox;

public final class NegativeClickListener implements DialogInterface.OnClickListener {

    /**
     * An AlertDialogFragment for kinds 0 and 1 and an ActivityAction for kind 2; payload is
     * correspondingly the argument Bundle or a CheckBox.
     */
    public final Object fragment;
    public final Object payload;
    public final int kind;

    public NegativeClickListener(AlertDialogFragment fragment, Bundle bundle, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.payload = bundle;
    }

    public NegativeClickListener(CheckBox checkbox, ActivityAction action) {
        this.kind = 2;
        payload = checkbox;
        fragment = action;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        switch (this.kind) {
            default: {
                // Every kind other than 0 and 1 lands here. A checked box cancels the dialog
                // before the action runs, and dismiss follows either way.
                if (((CheckBox)this.payload).isChecked()) {
                    dialogInterface.cancel();
                }
                ActivityAction activityAction = (ActivityAction)this.fragment;
                if (activityAction != null) {
                    activityAction.run();
                }
                dialogInterface.dismiss();
                return;
            }
            case 1: {
                AlertDialogFragment alertDialogFragment = (AlertDialogFragment)this.fragment;
                ButtonClickListener buttonClickListener = alertDialogFragment.listener;
                if (buttonClickListener != null) {
                    Bundle bundle = (Bundle)this.payload;
                    buttonClickListener.onButtonClick((AlertType) bundle.getSerializable("DIALOG_TYPE"), false);
                }
                // dismissAllowingStateLoss lets the click close the dialog even after the activity
                // has saved its state, where a plain dismiss would throw.
                alertDialogFragment.dismissAllowingStateLoss();
                return;
            }
            case 0: {
                AlertDialogFragment alertDialogFragment = (AlertDialogFragment)this.fragment;
                ButtonClickListener buttonClickListener = alertDialogFragment.listener;
                if (buttonClickListener != null) {
                    Bundle bundle = (Bundle)this.payload;
                    buttonClickListener.onButtonClick((AlertType) bundle.getSerializable("DIALOG_TYPE"), true);
                }
                alertDialogFragment.dismissAllowingStateLoss();
                return;
            }
        }
    }
}
