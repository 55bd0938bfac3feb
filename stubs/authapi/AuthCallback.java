/* Stand-in for the auth library's result/failure callback (invented name), as app/async/DispatchRunnable kind 3 makes it, a kind that nothing in the app builds. */
package authapi;

import com.google.firebase.auth.FirebaseAuth;

public final class AuthCallback {
    public AuthCallback(FirebaseAuth auth, int kind) {
    }
}
