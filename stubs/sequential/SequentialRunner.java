/* Stand-in for the state of a sequential executor (a library internal, invented name); only the queue, state, run count and logger that app/async/DispatchRunnable kind 4 uses, a kind that nothing in the app builds. */
package sequential;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.logging.Logger;

public class SequentialRunner {
    public static final Logger log = Logger.getLogger(SequentialRunner.class.getName());
    public final Queue queue = new ArrayDeque();
    public int state = 1;
    public long runCount;
}
