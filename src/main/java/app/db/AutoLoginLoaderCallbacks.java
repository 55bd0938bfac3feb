/*
 * Drives an automatic login through a loader. It builds the loader from credentials in the bundle,
 * stores the returned Login, raises the user-changed preference flag and reports the outcome to
 * the listener. Errors skip saving and go straight to the failure callback.
 */
package app.db;

import android.content.Context;
import android.os.Bundle;

import app.loader.ResultLoader;
import app.loader.LoginStarLoader;
import app.loader.ResultLoaderCallbacks;

import com.ralrorel.app.data.pojo.Login;
import com.ralrorel.app.util.PrefUtil;

import java.util.HashMap;

public final class AutoLoginLoaderCallbacks
        extends ResultLoaderCallbacks {

    public final AutoLoginTask loginManager;
    public final Context context;
    public final LoginAutoListener loginAutoListener;

    public AutoLoginLoaderCallbacks(AutoLoginTask autoLoginTask, Context context, LoginAutoListener loginAutoListener) {
        this.loginManager = autoLoginTask;
        this.context = context;
        this.loginAutoListener = loginAutoListener;
    }

    @Override
    public final void onComplete(Object result) {
        // The cast assumes the loader delivers a Login. Saving and setting the flag both happen
        // before the listener runs, so the listener is notified only after both are done.
        Login login = (Login) result;
        AutoLoginTask.saveLogin(login);
        PrefUtil.putBoolean("USER_OBJECT_CHANGED", true);
        this.loginAutoListener.onLoginAutoSuccess();
    }

    @Override
    public final ResultLoader onCreate(int id, Bundle bundle) {
        // The bundle must not be null. Absent keys put null values into the map, which is handed
        // to LoginStarLoader together with the argument 0.
        HashMap<String, String> hashMap = new HashMap<String, String>();
        String loginId = bundle.getString("userid");
        hashMap.put("userid", loginId);
        String loginPassword = bundle.getString("password");
        hashMap.put("password", loginPassword);
        Context context = this.context;
        return new LoginStarLoader(context, hashMap, 0);
    }

    @Override
    public final void onError(Exception exception) {
        this.loginAutoListener.onLoginAutoFailed(exception);
    }

    @Override
    public final void onReset(ResultLoader loader) {
        loader.stopLoading();
    }

}
