/*
 * Holds four optional strings, read from an options map, that describe a platform wrapping this
 * library. setPlatformSpecificRuntimeValues replaces all four at once from the map, and the
 * getters return whatever the latest call stored, or null before any call.
 */
package io.repro.android;

import java.util.Map;

public class SubSdkRuntime {

    /**
     * Map keys read by setPlatformSpecificRuntimeValues; each one fills the field of the matching
     * name.
     */
    public static String KEY_PLATFORM = "sub_sdk_platform";
    public static String KEY_PLATFORM_VERSION = "sub_sdk_platform_version";
    public static String KEY_RUNTIME_VERSION = "sub_sdk_runtime_version";
    public static String KEY_BRIDGE_VERSION = "sub_sdk_bridge_version";

    private static String platform;
    private static String platformVersion;
    private static String runtimeVersion;
    private static String bridgeVersion;

    public static String getPlatform() {
        return platform;
    }

    public static String getPlatformVersion() {
        return platformVersion;
    }

    public static String getRuntimeVersion() {
        return runtimeVersion;
    }

    public static String getBridgeVersion() {
        return bridgeVersion;
    }

    /**
     * Returns null for a missing key, a null value, or a value that is not a String, so the caller
     * never has to handle an exception.
     */
    private static String readValue(final Map<String, Object> options, final String key) {
        try {
            final Object v = options.get(key);
            if (v == null) {
                return null;
            }
            return (String) v;
        } catch (NullPointerException e) {
            Logger.warn("setPlatformSpecificRuntimeValues: a null key has received");
            return null;
        } catch (ClassCastException e) {
            // For example, an Integer 3 stored under sub_sdk_platform_version fails the cast and
            // yields null.
            Logger.warn("setPlatformSpecificRuntimeValues: Failed to cast the value for key: " + key);
            return null;
        }
    }

    /**
     * Every call overwrites all four fields, so a key left out of the map clears the earlier
     * value; an empty map clears all of them.
     */
    public static void setPlatformSpecificRuntimeValues(final Map<String, Object> options) {
        platform = readValue(options, KEY_PLATFORM);
        platformVersion = readValue(options, KEY_PLATFORM_VERSION);
        runtimeVersion = readValue(options, KEY_RUNTIME_VERSION);
        bridgeVersion = readValue(options, KEY_BRIDGE_VERSION);
    }
}
