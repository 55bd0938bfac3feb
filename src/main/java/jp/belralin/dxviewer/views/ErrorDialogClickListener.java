/*
 * Handles a button press on an error dialog. Action 0 sets result code 3 on the activity and on
 * its parent, if any, then calls the fragment's onDestroy; any other action only clears the
 * viewer's loading-dialog flag.
 */
package jp.belralin.dxviewer.views;

import android.content.DialogInterface;

import app.viewer.ViewerFragment;

public final class ErrorDialogClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final ViewerTask owner;

    public ErrorDialogClickListener(ViewerTask viewerOwner, int action) {
        this.action = action;
        this.owner = viewerOwner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (this.action) {
            case 0:
                ViewerFragment fragment = this.owner.viewer.mFragment;
                fragment.getActivity().setResult(3);
                // getParent is null for an activity not embedded in another, so it is checked
                // before use.
                if (fragment.getActivity().getParent() != null) {
                    fragment.getActivity().getParent().setResult(3);
                }
                fragment.onDestroy();
                break;
            default:
                this.owner.viewer.mIsLoadingDialog = false;
                break;
        }

    }
}
