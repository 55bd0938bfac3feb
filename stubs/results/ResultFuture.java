/* Stand-in for a background-work library's settable future (invented name); only the calls that app/async/DispatchRunnable's last kind and app/async/TaskRunner kinds 2 and 3 make, kinds that nothing in the app builds. */
package results;

import java.util.concurrent.ExecutionException;

public class ResultFuture {
    public Object get() throws InterruptedException, ExecutionException {
        return null;
    }

    public boolean complete(Object value) {
        return false;
    }

    public boolean completeFrom(ResultFuture future) {
        return false;
    }

    public boolean fail(Throwable t) {
        return false;
    }
}
