/*
 * Declares a Future that also accepts a Runnable paired with an Executor.
 */
package app.concurrent;

import java.util.concurrent.Executor;
import java.util.concurrent.Future;

public interface ExecutableFuture extends Future {

    public void execute(Runnable command, Executor executor);

}
