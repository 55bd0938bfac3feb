/*
 * Stand-in for the members of a worker that the served androidx Worker keeps package-private (mFuture) and that
 * app/task/ProgressRunnable kind 13 uses; nothing in the app builds that kind.
 */
package work;

import androidx.work.ListenableWorker;
import androidx.work.impl.utils.futures.SettableFuture;

public abstract class Worker {
    public SettableFuture mFuture;

    public abstract ListenableWorker.Result doWork();
}
