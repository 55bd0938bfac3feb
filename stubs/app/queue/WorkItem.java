/* Stand-in for a library's queued work item (invented name); only the tag that app/async/TaskRunner kind 1 reads and app/async/DispatchRunnable kind 5 passes on, kinds that nothing in the app builds. */
package app.queue;

public class WorkItem {
    public String tag;
}
