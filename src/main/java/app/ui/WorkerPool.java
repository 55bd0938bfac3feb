/*
 * Single shared pool that starts two WorkerThread instances, each given the pool, on the first
 * start call; later calls return at once.
 */
package app.ui;

import app.worker.WorkerThread;

public final class WorkerPool
{

  public static final WorkerPool instance = new WorkerPool();
  public boolean started = false;
  public final TaskQueue settings = TaskQueue.instance;
  public final Thread[] threads = new Thread[2];
  
  
  public final void start()
  {
    if (this.started) {
      return;
    }
    int i = 0;
    while (i < this.threads.length)
    {
      this.threads[i] = new WorkerThread(this);
      this.threads[i].start();
      i += 1;
    }
    this.started = true;
  }
}
