/*
 * Tracks this app's activities, grouped by Android task id, from lifecycle callbacks so that the
 * currently resumed activity can be looked up. onActivityStarted finds or creates a Task2 for the
 * activity's task, pushes an entry for it, and makes that task current. The resumed and paused
 * callbacks change the entry's state, and stopped removes the entry, clearing the current task
 * once its stack is empty. The lifecycle callbacks, getResumedActivity and hasRunningTask are
 * synchronized on the class, so they share the task list and the current task under one lock.
 */
package io.repro.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

class TaskManager {

  /**
   * Raw-typed wrapper around findLast that returns Object, so callers must cast the result.
   */
  public static Object findLastMatch(
      final List collection, final Predicate predicate) {
    return findLast(collection, predicate);
  }

  /**
   * An entry starts as Started; there is no stopped state because onActivityStopped removes the
   * entry.
   */
  public static final class ActivityEntry {

    public enum ActivityState {
      Started,
      Resumed,
      Paused,
    }

    Activity activity;
    ActivityState state;
    public ActivityEntry(final Activity activity) {
      this.activity = activity;
      this.state = ActivityState.Started;
    }
  }

  public static final class Task2 {

    private final Stack<ActivityEntry> activities;
    final int id;

    public int getActivityCount() {
      return activities.size();
    }

    /**
     * The search runs from the top of the stack, so if the same activity was pushed twice, the
     * newest entry is the one changed or removed.
     */
    private ActivityEntry findEntry(final Activity activity) {
      return (ActivityEntry) findLastMatch(activities, new Predicate<ActivityEntry>() {
        @Override
        public boolean test(final ActivityEntry entry) {
          return entry.activity.equals(activity);
        }
      });
    }

    public Task2(final int id) {
      this.activities = new Stack<>();
      this.id = id;
    }

    public void pushActivity(final Activity activity) {
      Logger.debug("TaskManager.Task(" + id + "): push " + activity.getLocalClassName() + " to stack");
      // Pushes without checking for duplicates; a second start of the same activity adds a second
      // entry.
      this.activities.push(new ActivityEntry(activity));
    }

    public void resumeActivity(final Activity activity) {
      final ActivityEntry entry = findEntry(activity);
      if (entry != null) {
        Logger.debug("TaskManager.Task(" + id + "): resume " + activity.getLocalClassName());
        entry.state = ActivityEntry.ActivityState.Resumed;
      }
    }

    public void pauseActivity(final Activity activity) {
      final ActivityEntry entry = findEntry(activity);
      if (entry != null) {
        Logger.debug("TaskManager.Task(" + id + "): pause " + activity.getLocalClassName());
        entry.state = ActivityEntry.ActivityState.Paused;
      }
    }

    public void removeActivity(final Activity activity) {
      final ActivityEntry entry = findEntry(activity);
      if (entry != null) {
        Logger.debug("TaskManager.Task(" + id + "): remove " + activity.getLocalClassName() + " from stack");
        // ActivityEntry does not override equals, so this removes exactly the entry that was
        // found, not an older duplicate.
        activities.remove(entry);
      }
    }

    /**
     * Returns the task's own stack, not a copy.
     */
    public static Stack getActivities(Task2 task) {
      return task.activities;
    }
  }

  public interface Predicate<T> {
    boolean test(T el);
  }

  /**
   * Scans from index 0 and returns the first match, or null when the list is empty or nothing
   * matches.
   */
  private static <T, L extends List<T>> T findFirst(final L collection, final Predicate<T> predicate) {
    for (int i = 0; i < collection.size(); ++i) {
      final T item = collection.get(i);
      if (predicate.test(item)) {
        return item;
      }
    }
    return null;
  }

  /**
   * Scans from the last index down; an empty list skips the loop and returns null.
   */
  private static <T, L extends List<T>> T findLast(final L collection, final Predicate<T> predicate) {
    for (int i = collection.size() - 1; i >= 0; --i) {
      final T item = collection.get(i);
      if (predicate.test(item)) {
        return item;
      }
    }
    return null;
  }

  /**
   * Tasks are added in onActivityStarted and removed only there, when a task is found dead; a task
   * emptied by onActivityStopped stays in the list.
   */
  private static final ArrayList<Task2> tasks;

  static {
    tasks = new ArrayList<>();
  }

  /**
   * Task of the most recently started activity; null before the first start and after that task's
   * stack empties.
   */
  private static Task2 currentTask;

  private static synchronized Task2 findTaskById(final int taskId) {
    // onActivityStarted adds a task only when this lookup finds none, so each id appears at most
    // once.
    return (Task2) findFirst(tasks, new Predicate<Task2>() {
      @Override
      public boolean test(final Task2 el) {
        return el.id == taskId;
      }
    });
  }

  public static synchronized Activity getResumedActivity() {
    if (currentTask == null) {
      return null;
    }
    // A paused entry on top does not hide an older resumed one: for the stack [A Resumed, B
    // Paused], A is returned.
    final ActivityEntry entry = (ActivityEntry) findLast(Task2.getActivities(currentTask), new Predicate<ActivityEntry>() {
      @Override
      public boolean test(final ActivityEntry el) {
        return el.state == ActivityEntry.ActivityState.Resumed;
      }
    });
    return (entry != null) ? (Activity)entry.activity : null;
  }

  public static synchronized boolean hasRunningTask() {
    return currentTask != null && currentTask.getActivityCount() != 0;
  }

  public static synchronized boolean onActivityStarted(final Activity activity) {
    if (activity == null) {
      return false;
    }
    final int taskId = activity.getTaskId();
    // A task id of -1 is rejected without any change to the stored state.
    if (taskId == -1) {
      return false;
    }

    Task2 task = findTaskById(taskId);
    // When the system no longer lists the task, any stored Task2 with that id is dropped and the
    // activity is not tracked.
    if (!isTaskAlive(activity)) {
      if (task != null) {
        tasks.remove(task);
      }
      Logger.debug("TaskManager: ignore " + activity.getLocalClassName() + " while starting");
      return false;
    }
    if (task == null) {
      task = new Task2(taskId);
      tasks.add(task);
      Logger.debug("TaskManager: new task(" + task.id + ") found");
    } else if (task.getActivityCount() == 0) {
      Logger.debug("TaskManager: found task(" + task.id + ") that has empty stack. this " +
          "type of task might be associated with the other application.");
    }
    task.pushActivity(activity);
    Logger.debug("TaskManager: current running task id = " + task.id);
    // The current task switches to this one even if another task still holds activities.
    currentTask = task;
    return true;
  }

  public static synchronized boolean onActivityResumed(final Activity activity) {
    if (activity == null) {
      DebugLog.logError("activity should not be null");
      return false;
    }
    final int taskId = activity.getTaskId();
    if (taskId == -1) {
      return false;
    }
    final Task2 task = findTaskById(taskId);
    if (task == null) {
      DebugLog.logError("TaskManager: ignore " + activity.getLocalClassName() + " while resuming");
      return false;
    }
    // An activity that is not in the stack is silently ignored, and the method still returns true;
    // the current task is left unchanged.
    task.resumeActivity(activity);
    return true;
  }

  public static synchronized boolean onActivityPaused(final Activity activity) {
    if (activity == null) {
      DebugLog.logError("activity should not be null");
      return false;
    }
    final int taskId = activity.getTaskId();
    if (taskId == -1) {
      return false;
    }
    final Task2 task = findTaskById(taskId);
    if (task == null) {
      DebugLog.logError("TaskManager: ignore " + activity.getLocalClassName() + " while pausing");
      return false;
    }
    task.pauseActivity(activity);
    return true;
  }

  public static synchronized boolean onActivityStopped(final Activity activity) {
    if (activity == null) {
      DebugLog.logError("activity should not be null");
      return false;
    }
    final int taskId = activity.getTaskId();
    if (taskId == -1) {
      return false;
    }
    final Task2 task = findTaskById(taskId);
    if (task == null) {
      DebugLog.logError("TaskManager: ignore " + activity.getLocalClassName() + " while stopping");
      return false;
    }
    task.removeActivity(activity);
    // The task stays in the list even when it is empty; only the current-task pointer is cleared,
    // and only when it points to this task.
    if (task.getActivityCount() == 0 && currentTask == task) {
      Logger.debug("TaskManager: current running task id = (nothing)");
      currentTask = null;
    }
    return true;
  }

  private static Boolean isTaskAlive(final Activity activity) {
    // Below API level 21 no check is made, and every task counts as alive.
    if (Build.VERSION_CODES.LOLLIPOP > Build.VERSION.SDK_INT) {
      return true;
    }
    final int taskId = activity.getTaskId();
    // "activity" is the value of Context.ACTIVITY_SERVICE.
    final ActivityManager manager = (ActivityManager) activity.getSystemService("activity");
    try {
      return findFirst(
          manager.getAppTasks(),
          new Predicate<ActivityManager.AppTask>() {
            @SuppressLint("NewApi")
            @Override
            public boolean test(final ActivityManager.AppTask task) {
              return task.getTaskInfo().id == taskId;
            }
          })
          != null;
    } catch (final SecurityException e) {
      e.printStackTrace();
      // A SecurityException counts as a dead task, so onActivityStarted ignores the activity.
      return false;
    }
  }
}
