/*
 * Carries out the link dialog's buttons by mode: 0 only dismisses, 1 opens the URL in
 * WebViewActivity, and any other value hands it to an external viewer through ACTION_VIEW. Both
 * opening modes first check NetworkMonitor.isOnline. When offline they keep the dialog open and
 * show a resource dialog instead. When online they dismiss it and start the activity for result
 * with request code 2000.
 */
package jp.belralin.dxviewer.views;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.config.ScreenConfig;
import app.download.NetworkMonitor;
import app.model.DialogUtil;

public final class LinkDialogButtonListener implements View.OnClickListener {
    public final LinkDialog dialog;

    public final int mode;

    public LinkDialogButtonListener(LinkDialog openDialog, int mode) {
        super();
        this.mode=mode;
        this.dialog=openDialog;
    }

    @Override
    public void onClick(View v) {
        LinkDialog dialog = this.dialog;
        switch(this.mode) {
            case 0: {
                dialog.dismiss();
                return;
            }
            case 1: {
                if (NetworkMonitor.isOnline(dialog.activity)) {
                    dialog.dismiss();
                    String url = dialog.url;
                    Intent intent = new Intent();
                    // The URL goes under both the Link and url keys, together with a flag saying
                    // the web view was opened from the viewer.
                    intent.putExtra("Link", url);
                    intent.putExtra("url", url);
                    intent.setClass(dialog.activity.getApplicationContext(), WebViewActivity.class);
                    intent.putExtra("WebViewOpenFromViewer", true);
                    ScreenConfig.instance.getClass();
                    dialog.activity.startActivityForResult(intent, 2000);
                    return;
                }

                DialogUtil.showResourceDialog(dialog.activity, 0x7F1202B1, 0x7F1202B0, null);
                return;
            }
        }

        if(NetworkMonitor.isOnline(dialog.activity)) {
            dialog.dismiss();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(dialog.url));
            ScreenConfig.instance.getClass();
            dialog.activity.startActivityForResult(intent, 2000);
            return;
        }

        DialogUtil.showResourceDialog(dialog.activity, 0x7F1202B1, 0x7F1202B0, null);
    }
}
