/*
 * Callbacks for an explicit login: success receives the Login object, and failure receives the
 * exception.
 */
package app.db;

import com.ralrorel.app.data.pojo.Login;

import java.util.EventListener;

public interface LoginListener
        extends EventListener {

    void onLoginSuccess(Login login);

    void onLoginFailed(Exception exception);

}
