/* Stand-in for a library's retry scheduler (invented name); only what app/async/TaskRunner kind 1 uses, a kind that nothing in the app builds. */
package app.retry;

import app.queue.WorkItem;
import com.google.android.gms.tasks.TaskCompletionSource;

public class RetryScheduler {
    public State state;
    public double initialDelay;
    public double factor;

    public void schedule(WorkItem item, TaskCompletionSource source) {
    }

    public int attempts() {
        return 0;
    }

    public static class State {
        public Object attempts;
    }
}
