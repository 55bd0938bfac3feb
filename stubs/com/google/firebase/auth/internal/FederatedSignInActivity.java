/* Stand-in for Firebase auth's federated sign-in screen (firebase-auth is not served); only the members that app/task/ProgressRunnable kind 1 uses, a kind that nothing in the app builds. */
package com.google.firebase.auth.internal;

import signin.SignInState;

public abstract class FederatedSignInActivity {
    public static SignInState c;
    public static Object e;

    public abstract void c();
}
