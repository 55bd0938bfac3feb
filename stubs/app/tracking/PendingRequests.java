/* Stand-in for a background-work library's tracker of pending work (invented name); only what app/async/TaskRunner kind 6 uses, a kind that nothing in the app builds. */
package app.tracking;

import app.request.RequestBody;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PendingRequests {
    public final Object lock = new Object();
    public final Map<String, RequestBody> byKey = new HashMap<>();
    public final List<RequestBody> pending = new ArrayList<>();
    public Listener listener;

    public interface Listener {
        void onChanged(List<RequestBody> pending);
    }
}
