/*
 * Contract for narrowing a stack trace array to wanted elements.
 */
package app.trace;

/**
 * Filters unwanted {@link StackTraceElement}s.
 */
public interface StackTraceFilter {

    StackTraceElement[] filter(final StackTraceElement[] stackTrace);
}
