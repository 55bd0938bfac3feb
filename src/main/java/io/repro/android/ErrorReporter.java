package io.repro.android;

/**
 * Reports an SDK failure into the log that is uploaded (it marks the log as failed).
 */
final class ErrorReporter {
    static void report(String message) {
        Logger.logAssert(message);
    }
}
