/* Stand-in for a Firebase Auth internal user-info record under an obfuscated name; only the members that app/util2/CookieUtils reads. */
package com.google.android.gms.internal.firebase_auth;

public class zzey {
    public String zza() {
        return null;
    }

    public String zzb() {
        return null;
    }

    public String zzc() {
        return null;
    }

    public String zzd() {
        return null;
    }
}
