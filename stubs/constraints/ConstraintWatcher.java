/* Stand-in for a background-work library's constraint controller (invented name); only what app/async/DispatchRunnable kind 11 uses, a kind that nothing in the app builds. */
package constraints;

public class ConstraintWatcher {
    public Object currentValue;
    public Object listener;

    public void notifyListener(Object listener, Object value) {
    }
}
