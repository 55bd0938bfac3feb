/* Stand-in for the Firebase auth entry point (not served); only the look-up and the obfuscated fields (user, API client, app) that app/async/DispatchRunnable kind 3 reads, a kind that nothing in the app builds. */
package com.google.firebase.auth;

import appcore.AppRegistry;
import authapi.AuthUser;
import authrpc.AuthApiClient;

public class FirebaseAuth {
    public AppRegistry a;
    public AuthApiClient e;
    public AuthUser f;

    public static FirebaseAuth getInstance(AppRegistry app) {
        return new FirebaseAuth();
    }
}
