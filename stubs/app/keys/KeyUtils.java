/* Stand-in for a library class under an invented name: bundle keys for several fields at once (app/playback). */
package app.keys;

import app.common.CompareUtils;

public final class KeyUtils {
    public static String[] keysOf(int... fields) {
        String[] keys = new String[fields.length];
        for (int i = 0; i < fields.length; i++) {
            keys[i] = CompareUtils.keyOf(fields[i]);
        }
        return keys;
    }
}
