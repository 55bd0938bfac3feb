/*
 * Drives an explicit login through a loader built from the bundle's credentials. On success it
 * persists the credentials given to the constructor, saves the returned Login and passes it to the
 * listener. Errors only reach the failure callback. Unlike the automatic variant, it does not set
 * the user-changed preference flag.
 */
package app.db;

import android.content.Context;
import android.os.Bundle;

import app.loader.ResultLoader;
import app.loader.LoginStarLoader;
import app.loader.ResultLoaderCallbacks;

import com.ralrorel.app.data.pojo.Login;

import java.util.HashMap;

public final class LoginLoaderCallbacks
        extends ResultLoaderCallbacks {

    public final AutoLoginTask loginManager;
    public final Context context;
    public final String userId;
    public final String password;
    public final LoginListener loginListener;

    public LoginLoaderCallbacks(AutoLoginTask loginManager, Context context, String userId, String password, LoginListener loginListener) {
        this.loginManager = loginManager;
        this.context = context;
        this.userId = userId;
        this.password = password;
        this.loginListener = loginListener;
    }

    @Override
    public final void onComplete(Object result) {
        Login login = (Login) result;
        // The stored credentials are the constructor's userId and password, not the bundle values
        // the loader used, so the two pairs should match.
        new CompatUtil(0);
        CompatUtil.saveAuthObject(this.userId, this.password);
        AutoLoginTask.saveLogin(login);
        this.loginListener.onLoginSuccess(login);
    }

    @Override
    public final ResultLoader onCreate(int id, Bundle bundle) {
        HashMap<String, String> hashMap = new HashMap<>();
        String loginId = bundle.getString("userid");
        hashMap.put("userid", loginId);
        String loginPassword = bundle.getString("password");
        hashMap.put("password", loginPassword);
        Context context = this.context;
        return new LoginStarLoader(context, hashMap, 0);
    }

    @Override
    public final void onError(Exception exception) {
        this.loginListener.onLoginFailed(exception);
    }

    @Override
    public final void onReset(ResultLoader loader) {
        // Stops the loader when the loader manager resets it.
        loader.stopLoading();
    }
}
