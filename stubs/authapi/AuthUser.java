/* Stand-in for the auth library's user type (invented name), as app/async/DispatchRunnable kind 3 passes it on, a kind that nothing in the app builds. */
package authapi;

public class AuthUser {
}
