/*
 * Stand-in for the fields of androidx.work.impl.workers.ConstraintTrackingWorker that the served
 * class keeps private or package-private (context, parameters, lock, constraints-unmet flag, result
 * future, delegate, tag) and that jp/belralin/dxviewer/views/ViewTaskRunner kind 6 reads and sets.
 * Nothing in the app builds that kind.
 */
package work;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;
import androidx.work.impl.constraints.WorkConstraintsCallback;
import androidx.work.impl.utils.futures.SettableFuture;

public abstract class ConstraintTrackingWorker implements WorkConstraintsCallback {
    public static int k;

    public Context a;
    public WorkerParameters b;
    public WorkerParameters f;
    public Object g;
    public boolean h;
    public SettableFuture i;
    public ListenableWorker j;
}
