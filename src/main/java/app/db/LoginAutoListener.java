/*
 * Callback pair for the outcome of an automatic login, where failure carries the exception.
 */
package app.db;

import java.util.EventListener;

public interface LoginAutoListener
        extends EventListener {

    void onLoginAutoSuccess();

    void onLoginAutoFailed(Exception exception);

}
