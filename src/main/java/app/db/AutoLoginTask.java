/*
 * Logs in again with the stored credentials when the session is gone: POST /api/login through
 * LoginStarLoader with userid/password from AUTH_OBJECT (CompatUtil.loadAuthObject). The loader
 * saves the session cookie; AutoLoginLoaderCallbacks saves the user (saveLogin) and tells the
 * listener, which then goes on with the original call.
 */
package app.db;

import android.app.LoaderManager;
import android.content.Context;
import android.os.Bundle;

import app.error.ErrorCode;
import app.error.ParseError;

import com.ralrorel.app.data.AuthObject;
import com.ralrorel.app.data.UserObject;
import com.ralrorel.app.data.pojo.Login;
import com.ralrorel.app.util.PrefUtil;

public final class AutoLoginTask {

    private static final int LOADER_ID_AUTO_LOGIN = 98;

    /**
     * 保存済みのID/パスワードで自動ログインする
     */
    public final void start(Context context, LoaderManager loaderManager, LoginAutoListener listener) {
        AuthObject authObject = CompatUtil.loadAuthObject();
        if (authObject == null) {
            listener.onLoginAutoFailed(new ParseError(ErrorCode.DEFAULT));
            return;
        }
        Bundle args = new Bundle();
        args.putString("userid", authObject.getUid());
        args.putString("password", authObject.getPwd());
        loaderManager.restartLoader(LOADER_ID_AUTO_LOGIN, args, new AutoLoginLoaderCallbacks(this, context, listener));
    }

    /**
     * ログイン結果のユーザー情報を保存する
     */
    public static void saveLogin(Login login) {
        PrefUtil.saveUser(new UserObject(login.getSessionInfo()));
    }
}
