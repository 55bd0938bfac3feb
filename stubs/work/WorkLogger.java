/* Stand-in for a background-work library's logger (invented name); only the calls that app/async/DispatchRunnable kinds 7 and 8 make, kinds that nothing in the app builds. */
package work;

public class WorkLogger {
    public static WorkLogger get() {
        return new WorkLogger();
    }

    public void logDebug() {
    }

    public void logError() {
    }

    public void logInfo(Throwable t) {
    }

    public void logException(Throwable t) {
    }
}
