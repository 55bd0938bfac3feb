/* Stand-in for a library-internal argument check under an invented name; only the member that app/util/PathBuilder uses. */
package app.checks;

public final class Validator {
    public static void check(int value) {
        if (value < 0) {
            throw new IllegalArgumentException(String.valueOf(value));
        }
    }
}
