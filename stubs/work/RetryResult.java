/* Stand-in for a background-work library's retry result (invented name), as app/async/DispatchRunnable's last kind passes it on, a kind that nothing in the app builds. */
package work;

public class RetryResult extends WorkResult {
}
