/* Stand-in for a Firebase Auth internal credential record under an obfuscated name; only the constructor that app/auth/ViewUtil calls. */
package com.google.android.gms.internal.firebase_auth;

public class zzft {
    public final String idToken;
    public final String accessToken;
    public final String providerId;
    public final String a;
    public final String secret;
    public final String authCode;
    public final String token;
    public final String b;

    public zzft(String idToken, String accessToken, String providerId, String a, String secret, String authCode, String token, String b) {
        this.idToken = idToken;
        this.accessToken = accessToken;
        this.providerId = providerId;
        this.a = a;
        this.secret = secret;
        this.authCode = authCode;
        this.token = token;
        this.b = b;
    }
}
