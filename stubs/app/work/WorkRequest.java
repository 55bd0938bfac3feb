/* Stand-in for a background-work library's request (invented name); only the observers that app/async/TaskRunner kind 7 registers with, a kind that nothing in the app builds. */
package app.work;

import app.observers.DataObserver;

public class WorkRequest {
    public Observers observers;

    public interface Observers {
        void register(String id, DataObserver observer);
    }
}
