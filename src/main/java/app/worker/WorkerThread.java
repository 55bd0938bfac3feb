package app.worker;

import app.ui.DownloadTask;
import app.ui.WorkerPool;

// one of the pool's threads: runs the download tasks of the task queue, highest priority first, a task on one thread at a time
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
            // a task queued again while it runs (a page released before its data came) waits for that run's end
            synchronized (task) {
                try {
                    task.run();
                    task.execute();
                } catch (Exception e) {
                    task.onException(e);
                }
            }
        }
    }
}
