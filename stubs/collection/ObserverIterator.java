/* Stand-in for the iterator of a library's observer map (invented name); app/task/ProgressRunnable kind 5 iterates it through java.util.Iterator. */
package collection;

import java.util.Iterator;

public abstract class ObserverIterator implements Iterator {
}
