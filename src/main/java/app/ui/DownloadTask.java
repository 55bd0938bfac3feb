/*
 * Contract for queued work: run and execute may throw, and onException receives failures.
 */
package app.ui;

public abstract interface DownloadTask
{
  public abstract void execute()
    throws Exception;
  
  public abstract void onException(Exception exception);
  
  public abstract void run()
    throws Exception;
}
