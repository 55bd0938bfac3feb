/*
 * Orders TaskEntry objects by descending priority, so higher priority compares as smaller. Entries
 * for the same task compare equal whatever their priorities.
 */
package app.ui;

import java.util.Comparator;

public final class TaskComparator implements Comparator<Object> {

  public final int compare(Object first, Object second)
  {
    TaskEntry firstEntry = (TaskEntry)first;
    TaskEntry secondEntry = (TaskEntry)second;
    // higher priority sorts first
    if (firstEntry.task != secondEntry.task) {
      if (firstEntry.priority > secondEntry.priority) {
        return -1;
      }
      if (firstEntry.priority < secondEntry.priority) {
        return 1;
      }
      return 0;
    }
    return 0;
  }
}
