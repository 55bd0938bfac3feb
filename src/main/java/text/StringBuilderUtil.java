/*
 * Two small helpers that the build merged into one class: a StringBuilder that starts with a
 * text, and the ordinal of an enum that the build keeps as an int (the ordinal plus one).
 */
package text;

public final class StringBuilderUtil {

    private StringBuilderUtil() {
    }

    public static StringBuilder create(String start) {
        return new StringBuilder(start);
    }

    /** The ordinal of an enum value kept as ordinal + 1. */
    public static int ordinal(int value) {
        return value - 1;
    }
}
