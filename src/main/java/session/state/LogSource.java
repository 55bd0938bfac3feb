/*
 * Single-constant enum naming CRASHLYTICS as a log source.
 */
package session.state;

public enum LogSource {
  CRASHLYTICS;

  private LogSource() {}
}
