/* Stand-in for a background-work library's runner of one worker (invented name); only what app/async/DispatchRunnable kind 7 uses, a kind that nothing in the app builds. */
package workrunner;

import androidx.work.ListenableWorker;

public class WorkerRunner {
    public Spec spec;
    public ListenableWorker.Result result;

    public void finish() {
    }

    public static class Spec {
        public String workerClassName;
    }
}
