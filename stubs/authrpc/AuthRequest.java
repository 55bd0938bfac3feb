/* Stand-in for the auth library's API request (invented name); only the setters that app/async/DispatchRunnable kind 3 calls, a kind that nothing in the app builds. */
package authrpc;

import appcore.AppRegistry;
import authapi.AuthCallback;
import authapi.AuthUser;

public class AuthRequest {
    public void setApp(AppRegistry app) {
    }

    public void setUser(AuthUser user) {
    }

    public void setResultCallback(AuthCallback callback) {
    }

    public void setFailureCallback(AuthCallback callback) {
    }
}
