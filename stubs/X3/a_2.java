/* Stand-in for a Kotlin duration class under an obfuscated name; only the static field that app/auth/ViewUtil reads. */
package X3;

public final class a_2 {
    public static int d;
}
