/*
 * Cancelable dialog without a title that holds a URL and its owning activity. It wires three
 * buttons to LinkDialogButtonListener: cancel as mode 0, in-app open as mode 1 and external open
 * as mode 2.
 */
package jp.belralin.dxviewer.views;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;

import jp.belralin.dxviewer.R;

public final class LinkDialog extends Dialog {
    public final Activity activity;

    public final String url;

    public LinkDialog(Activity activity, String url) {
        super(activity);
        this.activity = activity;
        this.url = url;
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(R.layout.dlg_link);
        this.setCancelable(true);
        // The listeners read activity and url from this dialog, so both fields are assigned before
        // the buttons are wired.
        this.findViewById(R.id.cancel_site).setOnClickListener(new LinkDialogButtonListener(this, 0));
        this.findViewById(R.id.open).setOnClickListener(new LinkDialogButtonListener(this, 1));
        this.findViewById(R.id.open_web).setOnClickListener(new LinkDialogButtonListener(this, 2));
    }
}
