/*
 * Continues the collect flow after an automatic login. On success it copies a stored value into
 * the "Accept-Cookie" preference and asks the receiver to send its collect request again; failures
 * are ignored.
 */
package app.sync;

import app.db.LoginAutoListener;

import android.text.TextUtils;

import com.ralrorel.app.AppConfig;
import com.ralrorel.app.UserRank;
import com.ralrorel.app.service.AlarmBroadcastReceiver;
import com.ralrorel.app.util.PrefUtil;

public final class LoginAutoCallback implements LoginAutoListener {
    private final AlarmBroadcastReceiver receiver;

    public LoginAutoCallback(AlarmBroadcastReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void onLoginAutoFailed(Exception exception) {
    }

    @Override
    public final void onLoginAutoSuccess() {
        String accept = PrefUtil.getString(AppConfig.host, null);
        // Rank-101 users go on even when the stored value is empty or null.
        if (UserRank.isRank101() || !(TextUtils.isEmpty(accept))) {
            PrefUtil.putString("Accept-Cookie", accept);
            receiver.sendCollectRequest();
        }
    }
}
