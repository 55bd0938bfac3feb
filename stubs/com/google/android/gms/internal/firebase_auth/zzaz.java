/* Stand-in for a Firebase Auth internal immutable-list helper under an obfuscated name; only the member that app/util2/CookieUtils uses (the empty list). */
package com.google.android.gms.internal.firebase_auth;

import java.util.Collections;
import java.util.List;

public final class zzaz {
    public static List zza() {
        return Collections.emptyList();
    }
}
