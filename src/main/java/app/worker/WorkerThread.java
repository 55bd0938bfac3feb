package app.worker;

import app.ui.DownloadTask;
import app.ui.WorkerPool;

// one of the pool's threads: runs the download tasks of the task queue, highest priority first
public final class WorkerThread extends Thread {
    public final WorkerPool pool;

    public WorkerThread(WorkerPool pool) {
        this.pool = pool;
    }

    @Override
    public void run() {
        while (true) {
            DownloadTask task;
            try {
                task = this.pool.settings.take();
            } catch (InterruptedException e) {
                return;
            }
            try {
                task.run();
                task.execute();
            } catch (Exception e) {
                task.onException(e);
            }
        }
    }
}
