/* Stand-in for the private fields (lock, constraints-unmet flag, future) of the served work library's ConstraintTrackingWorker, under its simple name in an invented package; only what app/async/DispatchRunnable's last kind reads, a kind that nothing in the app builds. */
package workimpl;

import results.ResultFuture;

public class ConstraintTrackingWorker {
    public final Object g = new Object();
    public boolean h;
    public ResultFuture i;
}
