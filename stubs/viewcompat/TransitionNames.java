/* Stand-in for a view-compat library's internal map of views (invented name); only the field that app/task/ProgressRunnable kind 0 reads. */
package viewcompat;

import java.util.WeakHashMap;

public final class TransitionNames {
    public static WeakHashMap viewMap;
}
