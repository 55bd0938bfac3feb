/* Stand-in for a background-work library's logger (invented name); only the calls that app/async/TaskRunner kinds 3 and 4 make, kinds that nothing in the app builds. */
package app.logging;

public class LogHolder {
    public static LogHolder getInstance() {
        return new LogHolder();
    }

    public void flush() {
    }
}
