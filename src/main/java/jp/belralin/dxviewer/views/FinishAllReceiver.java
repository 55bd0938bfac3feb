/*
 * Broadcast receiver tied to one ViewerBaseActivity that finishes it when an intent with the
 * finish-all action arrives, optionally setting a result code first.
 */
package jp.belralin.dxviewer.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class FinishAllReceiver extends BroadcastReceiver {
	public final ViewerBaseActivity finisher;
	
    public FinishAllReceiver(ViewerBaseActivity fin) {
        super();
        finisher = fin;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getAction().equals("com.example.FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION")) {
            // -1 marks a missing result_key extra; any other value is passed to setResult, so an
            // extra of 2 sets result 2 before finish().
            int res = intent.getIntExtra("result_key", -1);
            if(res != -1) {
            	finisher.setResult(res, null);
            }
            finisher.finish();
        }
    }
}
