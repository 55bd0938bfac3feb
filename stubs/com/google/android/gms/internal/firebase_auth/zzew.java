/* Stand-in for the auth library's obfuscated token holder; only the two calls that app/async/DispatchRunnable kind 3 makes, a kind that nothing in the app builds. */
package com.google.android.gms.internal.firebase_auth;

public class zzew {
    public void zzb() {
    }

    public String zzc() {
        return null;
    }
}
