/* Stand-in for a library class under an invented name: the media library's small utilities that app/playback calls (bundle keys, null-safe equality, the SDK level). */
package app.common;

import android.os.Build;

import java.util.Objects;

public final class CompareUtils {
    public static final int sdkInt = Build.VERSION.SDK_INT;

    public static String keyOf(int field) {
        return Integer.toString(field, Character.MAX_RADIX);
    }

    public static boolean areEqual(Object a, Object b) {
        return Objects.equals(a, b);
    }
}
