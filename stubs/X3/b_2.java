/* Stand-in for a Kotlin duration class under an obfuscated name; only the static field that app/auth/ViewUtil reads. */
package X3;

public final class b_2 {
    public static int a;
}
