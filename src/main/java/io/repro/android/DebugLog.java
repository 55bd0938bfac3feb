/*
 * Logs an error and then continues, unless the endpoint configuration asks for crashes on soft
 * assertion failures, in which case it throws an AssertionError carrying the message and any
 * cause.
 */
package io.repro.android;

public class DebugLog {
    public static void logError(String message) {
        Logger.error(message);
        if (ReproConfig.endpoints.shouldCrashOnSoftAssertionFailed()) {
            throw new AssertionError(message);
        }
    }

    public static void logError(String message, Throwable e) {
        Logger.error(message, e);
        if (ReproConfig.endpoints.shouldCrashOnSoftAssertionFailed()) {
            throw new AssertionError(message, e);
        }
    }
}
