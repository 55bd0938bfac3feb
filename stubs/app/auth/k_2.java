/* Stand-in for the Firebase base exception under an obfuscated name; only the constructor that app/auth/AuthException calls. */
package app.auth;

public class k_2 extends Exception {
    public k_2(String message, int code) {
        super(message);
    }
}
