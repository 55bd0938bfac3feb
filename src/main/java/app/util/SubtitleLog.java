package app.util;

import android.util.Log;

/** Warnings and state checks of the subtitle drawing. */
public final class SubtitleLog {
    public static void warn(String message) {
        Log.w("SubtitleView", message);
    }

    public static void check(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }
}
