/* Stand-in for the private log tag of the served work library's ConstraintProxyUpdateReceiver, under its simple name in an invented package; only what app/async/TaskRunner kind 4 reads, a kind that nothing in the app builds. */
package workimpl;

public class ConstraintProxyUpdateReceiver {
    public static int a;
}
