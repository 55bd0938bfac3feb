/*
 * Exception carrying a message, with an optional code that must be non-empty but is not kept.
 */
package app.auth;

import com.google.android.gms.common.internal.Preconditions;

public class AuthException extends k_2 {
    public AuthException(String message) {
        super(message, 0);
    }

    public AuthException(String code, String message) {
        super(message, 0);
        Preconditions.checkNotEmpty(code);
    }
}
