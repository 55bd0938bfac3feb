/*
 * Base activity that closes every registered viewer activity at once by broadcast, cancelling the
 * shared edition download each time it does so, and manages one non-cancelable loading dialog that
 * is dismissed on demand or on destroy. Subclasses take part by calling the register and
 * unregister methods in pairs.
 */
package jp.belralin.dxviewer.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import app.ui.LoadingDialog;
import date.DateUtil;
import app.config.ScreenConfig;
import app.download.EditionDownloader;

public abstract class ViewerBaseActivity extends Activity {
    public static final String FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION = "com.appbase.FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION";
    public static final IntentFilter INTENT_FILTER;
    protected LoadingDialog mProgressDialog;
    private FinishAllReceiver baseActivityReceiver = new FinishAllReceiver(this);

    static {
        // Built once for all instances and matching only the finish-all action.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION);
        INTENT_FILTER = intentFilter;
    }

    public void closeAllActivities() {
        sendBroadcast(new Intent(FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION));
        EditionDownloader.instance.cancel();
    }

    /**
     * Same broadcast as closeAllActivities, plus the result code under result_key.
     */
    public void closeAllActivitiesWithResult(int result) {
        Intent intent = new Intent(FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION);
        intent.putExtra("result_key", result);
        sendBroadcast(intent);
        EditionDownloader.instance.cancel();
    }

    public void dismissProgressDialog() {
        Dialog dialog = this.mProgressDialog;
        if (dialog != null) {
            dialog.dismiss();
            // Clearing the field makes a second call, or the one in onDestroy, do nothing.
            this.mProgressDialog = null;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Zero resource ids turn off the exit animation.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ScreenConfig.instance.getClass();
    }

    @Override
    public void onDestroy() {
        // Dismissed before super.onDestroy so the dialog's window does not outlive the activity.
        Dialog dialog = this.mProgressDialog;
        if (dialog != null) {
            dialog.dismiss();
            this.mProgressDialog = null;
        }
        super.onDestroy();
    }

    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
        ScreenConfig.instance.getClass();
    }

    public void registerAutoFinishActivityReceiver() {
        DateUtil.registerReceiver(this, this.baseActivityReceiver, INTENT_FILTER);
    }

    public void showProgressDialog() {
        this.mProgressDialog = new LoadingDialog(this);
        // Not cancelable, so the back key or an outside touch cannot close it; only
        // dismissProgressDialog or onDestroy do.
        this.mProgressDialog.setCancelable(false);
        this.mProgressDialog.show();
    }

    public void unRegisterAutoFinishActivityReceiver() {
        // unregisterReceiver throws IllegalArgumentException if this receiver is not registered
        // with this activity.
        unregisterReceiver(this.baseActivityReceiver);
    }
}
