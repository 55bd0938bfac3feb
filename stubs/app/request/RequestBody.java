/* Stand-in for a background-work library's work description (invented name); only the check that app/async/TaskRunner kind 6 calls, passed on by app/async/DispatchRunnable kind 8, kinds that nothing in the app builds. */
package app.request;

public class RequestBody {
    public boolean isReady() {
        return false;
    }
}
