/*
 * Forwards every runnable to the executor in the singleton AppInstance's handler holder.
 */
package app.core;

import java.util.concurrent.Executor;

public final class MainThreadExecutor implements Executor {

    @Override
    public void execute(Runnable run) {
        AppInstance.getInstance().holder.executor.execute(run);
    }
}
