/* Stand-in for a background-work library's constraint tracker (invented name); only the state that app/async/DispatchRunnable kind 11 reads, a kind that nothing in the app builds. */
package trackers;

public class StateTracker {
    public Object currentState;
}
