/* Stand-in for a table observer entry of a database library's invalidation tracker (invented name); app/task/ProgressRunnable only names the type. */
package app.database;

public final class ObserverEntry {
}
