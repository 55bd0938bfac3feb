package app.text;

/** String building shared by the parsers and the viewer. */
public final class TextUtil {
    private TextUtil() {
    }

    public static String append(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }

    public static void appendChars(char[] chars, int offset, int length, StringBuilder text) {
        text.append(chars, offset, length);
    }
}
