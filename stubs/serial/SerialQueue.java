/* Stand-in for a background-work library's serial executor (invented name); only the call that app/async/DispatchRunnable kind 12 makes, a kind that nothing in the app builds. */
package serial;

public class SerialQueue {
    public void scheduleNext() {
    }
}
