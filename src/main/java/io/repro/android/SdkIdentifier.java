/*
 * Supplies a per-installation identifier of the form "sdk-" followed by a random UUID, stored in
 * the io.repro.persistent_data preferences. The static initializer loads a stored value and
 * generates and saves a new one only if none was found. The first use of the class therefore needs
 * the application from ReproUtils.
 */
package io.repro.android;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.UUID;

final class SdkIdentifier {
    private static String uuid = "";

    static {
        loadUuid();
        if (uuid.isEmpty()) {
            generateUuid();
        }
    }

    private static void generateUuid() {
        uuid = "sdk-" + UUID.randomUUID().toString();

        SharedPreferences sp = ReproUtils.getApplication().getSharedPreferences("io.repro.persistent_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("uuid", uuid);
        // apply writes asynchronously, while the in-memory field already holds the new value.
        editor.apply();
    }

    public static String getUuid() {
        return uuid;
    }

    private static void loadUuid() {
        SharedPreferences globalPreferences = ReproUtils.getApplication().
                getSharedPreferences("io.repro.persistent_data", Context.MODE_PRIVATE);
        Map<String, ?> prefs = globalPreferences.getAll();

        for (Map.Entry<String, ?> e : prefs.entrySet()) {
            if ("uuid".equals(e.getKey())) {
                // A stored value of any type is turned into text with toString, and the scan stops
                // at the first uuid key.
                uuid = e.getValue().toString();
                break;
            }
        }
    }
}
