/* Stand-in for an outlined string-concatenation helper under an obfuscated name; only the members its callers use. */
package android.support.v4.media;

public final class a_2 {
    public static String a(int value, String prefix) {
        return prefix + value;
    }

    public static String b(String prefix, String value) {
        return prefix + value;
    }
}
