/*
 * Reads the device's Android ID from the secure settings through the application's content
 * resolver; a null value is logged as an error and replaced by an empty string.
 */
package io.repro.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings.Secure;

final class AndroidIds {
    @SuppressLint("HardwareIds")
    public static String getAndroidId() {
        Context context = ReproUtils.getApplication();
        String id = Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
        if (id == null) {
            DebugLog.logError("androidID should not be null");
            id = "";
        }
        return id;
    }
}
