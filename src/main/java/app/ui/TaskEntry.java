/*
 * Pairs a DownloadTask with a changeable priority. Two entries are equal when they hold the very
 * same task object; priority plays no part.
 */
package app.ui;

public final class TaskEntry
{

  public final DownloadTask task;
  public int priority;
  
  public TaskEntry(DownloadTask task, int priority)
  {
    this.task = task;
    this.priority = priority;
  }

  public boolean equals(Object other)
  {
    boolean same = false;
    if ((other != null) && ((other instanceof TaskEntry))) {
      DownloadTask otherTask = ((TaskEntry)other).task;
      if (this.task == otherTask) {
        same = true;
      }
    }
    return same;
  }
}
