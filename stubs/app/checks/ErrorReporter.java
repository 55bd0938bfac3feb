/* Stand-in for a library-internal error log under an invented name; only the member that app/util/PathBuilder uses. */
package app.checks;

import android.util.Log;

public final class ErrorReporter {
    public static void report(String message) {
        Log.e("ErrorReporter", message);
    }
}
