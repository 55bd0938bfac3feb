/*
 * Handles an API download result for the alarm receiver. The response's source pair carries a
 * status and a code. When the session is usable, the response's token is stored under "TOKEN_URL"
 * and paid users go on to a server-time check. Otherwise an automatic login is started, at most
 * once at a time, through the receiver's shared flag.
 */
package app.sync;

import token.TokenResponse;

import app.db.AutoLoginTask;
import app.ui.DownloadListener;

import com.ralrorel.app.data.UserObject;
import com.ralrorel.app.data.enums.ApiInfo;
import com.ralrorel.app.UserRank;
import com.ralrorel.app.service.AlarmBroadcastReceiver;
import com.ralrorel.app.util.PrefUtil;

import app.model.ApiResponse;
import result.ResultPair;

public final class ResponseCallback implements DownloadListener {
    private final AlarmBroadcastReceiver receiver;

    public ResponseCallback(AlarmBroadcastReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void onHavingData(Object data) {
        if (data == null) {
            return;
        }

        ApiResponse response = ((ApiResponse) data);
        ResultPair result = response.source;
        String first = (String) result.first;
        String second = (String) result.second;

        boolean isRank101 = UserRank.isRank101();
        // Goes on for rank-101 users, or when the pair is not NG with EARC0005/EARC0002 and the
        // session-cookie preference is true. For example, NG with EARC0002 for any other user
        // falls through to the auto login below.
        if (isRank101 || ((!first.equals("NG") || (!second.equals("EARC0005") && !second.equals("EARC0002"))) && PrefUtil.getBoolean("session_cookie_exist"))) {
            if (!((String) response.source.first).equals("OK")) {
                Object o = response.source.first;
                return;
            }

            TokenResponse tokenResponse = response.target;

            if (tokenResponse == null) {
                return;
            }

            String tokenUrl = tokenResponse.token;
            PrefUtil.putString("TOKEN_URL", tokenUrl);

            if (PrefUtil.getUserObject().getUserType() == UserObject.Type.PAID) {
                new ServerTimeTask(receiver).execute(ApiInfo.SERVER.getUrl());
            }

            return;
        }

        // isHandling is shared with the receiver's other tasks, so only one login starts at a
        // time.
        if (!receiver.isHandling) {
            receiver.isHandling = true;
            new AutoLoginTask().start(receiver.context, receiver.session, new LoginAutoCallback(receiver));
        }
    }

    @Override
    public final void onException(Exception exception) {
        exception.toString();
    }
}
