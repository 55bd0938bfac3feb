/* Stand-in for a background-work library's logger under an invented name; the calls of jp/belralin/dxviewer/views/ViewTaskRunner kind 6 carry no message, so nothing is written. */
package work;

public class Logger {
    private static final Logger instance = new Logger();

    public static Logger get() {
        return instance;
    }

    public void error() {
    }

    public void debug() {
    }

    public void debug(Throwable t) {
    }
}
