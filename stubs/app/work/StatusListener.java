/* Stand-in for a background-work library's completion listener (invented name); only the call that app/async/TaskRunner kind 2 makes, a kind that nothing in the app builds. */
package app.work;

public interface StatusListener {
    void onResult(String id, boolean success);
}
