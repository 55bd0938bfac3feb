/* Stand-in for a library's item processor (invented name); only the call that app/async/DispatchRunnable kind 5 makes, a kind that nothing in the app builds. */
package transfer;

import app.queue.WorkItem;

public class ItemProcessor {
    public static void process(ItemProcessor processor, WorkItem item) {
    }
}
