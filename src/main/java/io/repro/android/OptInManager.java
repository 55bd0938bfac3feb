/*
 * Keeps the end user's opt-in status. A value stored in SharedPreferences wins, and otherwise a
 * default from manifest metadata applies, which is true when the key is missing or not boolean.
 * setOptIn persists the new value and acts only on a real change. Opting in restarts the SDK with
 * the current token, and opting out turns remote config off and deletes the session directory.
 * Both storage helpers read their source lazily once and then serve the cached value. The public
 * methods are synchronized on the class.
 */
package io.repro.android;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

public final class OptInManager {
    private static PreferencesOptInStorage prefsStatus = new PreferencesOptInStorage();
    private static MetadataOptInDefault defaultStatus = new MetadataOptInDefault();

    private static void onOptIn() {
        Logger.info("OptInStatus: OPTOUT -> OPTIN");

        Logger.reset();

        // The restart reuses the token already held in ReproConfig.
        Repro.startWithToken(ReproConfig.getToken());
    }

    /**
     * Reads the status before writing, so it can tell whether the value changed. Setting the same
     * value persists it but triggers neither callback. For example, with no stored value and a
     * default of true, setOptIn(false) runs onOptOut.
     */
    public synchronized static void setOptIn(boolean optin) {
        final boolean currentStatus = isOptedIn();

        prefsStatus.setOptedIn(optin);

        if (!currentStatus && optin) {
            onOptIn();
        } else if (currentStatus && !optin) {
            onOptOut();
        }
    }

    private static void onOptOut() {
        Logger.info("OptInStatus: OPTIN -> OPTOUT");

        ReproConfig.remoteConfig.set(Boolean.FALSE);

        // Delete the session directory.
        if (Session.getSessionDir() != null) {
            // Clears the reference after deleting, so later code sees no session directory.
            ReproUtils.deleteRecursively(Session.getSessionDir());
            Session.setSessionDir(null);
        }
    }

    public synchronized static boolean isOptedIn() {
        // A null stored value means the user never chose, so the metadata default applies.
        if (prefsStatus.getOptedIn() != null) {
            return prefsStatus.getOptedIn();
        } else {
            return defaultStatus.isDefaultOptedIn();
        }
    }

    public static class MetadataOptInDefault {
        private boolean loaded = false;
        private boolean defaultValue = false;

        public boolean isDefaultOptedIn() {
            // Metadata is read once per instance, and later calls return the cached default.
            if (!loaded) {
                loadMetadataDefault();
            }
            return defaultValue;
        }

        private void loadMetadataDefault() {
            Bundle metaData = ReproUtils.getMetaData();

            // A missing bundle or key means opted in by default.
            if (metaData == null || !metaData.containsKey("io.repro.android.EndUserOptInDefault")) {
                defaultValue = true;
            } else {
                Object value = metaData.get("io.repro.android.EndUserOptInDefault");
                if (value instanceof Boolean) {
                    defaultValue = ((Boolean) value).booleanValue();
                } else {
                    Logger.warn("metadata 'io.repro.android.EndUserOptInDefault' must be boolean type.");
                    defaultValue = true;
                }
            }
            loaded = true;
        }
    }

    public static class PreferencesOptInStorage {
        private boolean loaded = false;
        private Boolean optedIn = null;

        /**
         * Returns null when the "OptedIn" key has never been written.
         */
        public Boolean getOptedIn() {
            if (!loaded) {
                loadFromPreferences();
            }
            return optedIn;
        }

        public void setOptedIn(boolean optedIn) {
            this.optedIn = optedIn;
            saveToPreferences();
        }

        private void loadFromPreferences() {
            Application app = ReproUtils.getApplication();
            SharedPreferences prefs = app.getSharedPreferences("io.repro.android.OptInStatus", Context.MODE_PRIVATE);

            if (prefs.contains("OptedIn")) {
                // The default true never applies here, because the key is checked with contains
                // first.
                optedIn = prefs.getBoolean("OptedIn", true);
            } else {
                optedIn = null;
            }
            loaded = true;
        }

        private void saveToPreferences() {
            Application app = ReproUtils.getApplication();
            SharedPreferences prefs = app.getSharedPreferences("io.repro.android.OptInStatus", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();

            // apply writes asynchronously, but the field is already updated, so reads see the new
            // value at once. Setting loaded keeps a later get from reloading it.
            editor.putBoolean("OptedIn", optedIn);
            editor.apply();
            loaded = true;
        }
    }
}
