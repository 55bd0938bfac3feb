/* Stand-in for the auth library's API client (invented name); only what app/async/DispatchRunnable kind 3 calls, a kind that nothing in the app builds. */
package authrpc;

import com.google.android.gms.tasks.Task;

public class AuthApiClient {
    public Object prepare(AuthRequest request) {
        return request;
    }

    public Task execute(Object prepared, AuthRequest request) {
        return null;
    }
}
