/* Stand-in for a background-work library's delayed-work tracker (invented name); only the scheduler that app/async/DispatchRunnable kind 8 calls, a kind that nothing in the app builds. */
package scheduling;

import app.request.RequestBody;

public class DelayedTracker {
    public Scheduler scheduler;

    public interface Scheduler {
        void schedule(RequestBody request);
    }
}
