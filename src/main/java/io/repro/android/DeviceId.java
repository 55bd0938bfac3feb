/*
 * Chooses the identifier sent as idfv: the raw ANDROID_ID, a salted MD5 hex digest of it, or a
 * UUID from SdkIdentifier. The choice follows a mode that is read once from the app's manifest
 * meta-data. DeviceIdSettings resolves and caches that mode. Hasher turns a salt plus an input
 * into lowercase hex, and HashSalt builds the salt from meta-data or the package name and hashes
 * it as well. Each failure on the way, such as an empty ANDROID_ID or an empty hash, falls back to
 * the UUID.
 */
package io.repro.android;

import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

final class DeviceId {
    public static String getDeviceId() {
        DeviceIdSettings.DeviceIdMode mode = DeviceIdSettings.getMode();
        Logger.verbose("Device ID mode: " + mode);

        switch(mode) {
            case ANDROID_ID:
                return getAndroidId();
            case ANDROID_ID_MD5:
                return getHashedAndroidId();
            case UUID:
                return SdkIdentifier.getUuid();
            // None of the three current modes reaches this branch.
            default:
                DebugLog.logError("Invalid Device ID mode: fallback to UUID");
                return SdkIdentifier.getUuid();
        }
    }

    private static String getAndroidId() {
        String id = AndroidIds.getAndroidId();
        if (id.isEmpty()) {
            DebugLog.logError("Failed to get valid ANDROID_ID: fallback to UUID");
            return SdkIdentifier.getUuid();
        }
        return id;
    }

    private static String getHashedAndroidId() {
        String id = AndroidIds.getAndroidId();
        if (id.isEmpty()) {
            DebugLog.logError("Failed to get valid ANDROID_ID: fallback to UUID");
            return SdkIdentifier.getUuid();
        }

        // MD5 runs over the hashed salt followed by the ID, which gives 32 hex characters.
        String hash = Hasher.hash(id, HashSalt.getHashSalt(), "MD5");
        if (hash.isEmpty()) {
            DebugLog.logError("Failed to compute hashed ANDROID_ID: fallback to UUID");
            return SdkIdentifier.getUuid();
        }

        return hash;
    }

    public static class DeviceIdSettings {
        public enum DeviceIdMode {
            ANDROID_ID,
            ANDROID_ID_MD5,
            UUID,
        }

        /**
         * Null means not yet resolved. The first getMode call fills it, and every later call
         * returns the cached value, so later meta-data changes are not seen.
         */
        private static DeviceIdMode mode = null;

        private static final DeviceIdMode defaultMode = DeviceIdMode.ANDROID_ID;

        public static synchronized DeviceIdMode getMode() {
            if (mode == null) {
                mode = defaultMode;
                // mode already holds the default, so an exception below leaves the default in
                // place.
                try {
                    Bundle bundle = ReproUtils.getMetaData();
                    if (bundle != null) {
                        if (bundle.containsKey("io.repro.android.DeviceID.Mode")) {
                            // valueOf needs the exact constant name, for example ANDROID_ID_MD5.
                            // Any other text throws IllegalArgumentException, and a value that is
                            // not a string gives null and then NullPointerException; both are
                            // caught below.
                            mode = DeviceIdMode.valueOf(bundle.getString("io.repro.android.DeviceID.Mode"));
                        } else if (bundle.containsKey("io.repro.android.CollectAndroidId")) {
                            Logger.warn("Found deprecated metadata 'io.repro.android.CollectAndroidId' " +
                                    "in AndroidManifest.xml: use 'io.repro.android.DeviceID.Mode' instead.");
                            // This deprecated flag is read only when the newer key is missing:
                            // true, or a non-boolean value, picks ANDROID_ID, and false picks
                            // UUID.
                            boolean useAndroidId = bundle.getBoolean("io.repro.android.CollectAndroidId", true);
                            mode = useAndroidId ? DeviceIdMode.ANDROID_ID : DeviceIdMode.UUID;
                        }
                    }
                } catch (IllegalArgumentException | NullPointerException e) {
                    Logger.error("Failed to get DeviceID mode: fallback to " + defaultMode, e);
                }
            }

            return mode;
        }
    }

    public static class Hasher {
        public static String hash(String source, String salt, String algorithm) {
            // An empty result marks failure; callers test for it and fall back.
            if (source == null || source.isEmpty()) {
                DebugLog.logError("Invalid input to hash computation");
                return "";
            }

            if (salt != null) {
                // A null salt skips the prefix; an empty salt leaves the source unchanged.
                source = salt + source;
            }
            try {
                MessageDigest d = MessageDigest.getInstance(algorithm);
                d.update(source.getBytes());
                return toHex(d.digest());
            } catch (NoSuchAlgorithmException e) {
                DebugLog.logError("Failed to compute hash:", e);
                return "";
            }
        }

        private static String toHex(byte[] bytes) {
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff maps the signed byte to 0..255. For example, byte -1 becomes
                // 255 and prints ff, while byte 10 prints a and is padded to 0a, so each byte
                // gives exactly two characters.
                String h = Integer.toHexString(b & 0xff);
                while (h.length() < 2) {
                    h = "0" + h;
                }
                hex.append(h);
            }
            return hex.toString();
        }
    }

    public static class HashSalt {
        public static String getHashSalt() {
            // The raw salt gets a fixed prefix and is hashed with an empty salt, so the salt used
            // for the device ID is itself a 32-character MD5 hex string.
            return Hasher.hash("repro:" + resolveSalt(), "", "MD5");
        }

        private static String resolveSalt() {
            String salt;

            Bundle bundle = ReproUtils.getMetaData();
            // Order of preference: a string salt from meta-data, then the package name, then an
            // empty string.
            if (bundle != null && bundle.containsKey("io.repro.android.DeviceID.Salt")) {
                // getString gives null when the stored value is not a string, which falls through
                // to the package name.
                salt = bundle.getString("io.repro.android.DeviceID.Salt");
                if (salt != null) {
                    return salt;
                }
                Logger.warn("Failed to get raw salt for hash: " +
                        "invalid meta-data 'io.repro.android.DeviceID.Salt'");
            }

            ApplicationInfo ai = ReproUtils.getAppInfo();
            if (ai != null) {
                salt = ai.packageName;
                if (salt != null) {
                    return salt;
                }
            }

            DebugLog.logError("Failed to get raw salt for hash.");
            return "";
        }
    }

}
