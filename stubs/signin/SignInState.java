/* Stand-in for Firebase auth's sign-in state (a library internal under an invented name); app/task/ProgressRunnable only names the type. */
package signin;

public final class SignInState {
}
