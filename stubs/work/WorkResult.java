/* Stand-in for a background-work library's result of one run (invented name); app/task/ProgressRunnable kind 13 only passes it on. */
package work;

public class WorkResult {
}
