/*
 * Builds the JSON snapshot of user id, user profile and device details handed to JavaScript
 * running in an in-app WebView. buildUserProfileJson moves the internal locale and time zone
 * entries out of the session's profile object into the device info block, and ProfileInterface
 * exposes the result to the page as a string through getValues.
 */
package io.repro.android;

import android.webkit.JavascriptInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfileJson {
    public static JSONObject buildUserProfileJson(String lastRecommendations) {
        JSONObject profileJson = Session.getSessionStorage().toJsonValues();
        // optString returns "" for a missing key, which nullIfEmpty later turns into null.
        String timeZone = profileJson.optString("___repro___time_zone");
        String locale = profileJson.optString("___repro___locale");
        // Removed so these values appear only under device info, not among the profile attributes.
        profileJson.remove("___repro___time_zone");
        profileJson.remove("___repro___locale");

        try {
            JSONObject data = new JSONObject();
            JSONObject deviceInfo = new JSONObject();
            // Passing null to JSONObject.put removes the key, so empty values are left out of the
            // output rather than written as empty strings.
            deviceInfo.put("os_version", nullIfEmpty(ReproConfig.osVersion));
            deviceInfo.put("os_name", "android");
            deviceInfo.put("device_name", nullIfEmpty(ReproConfig.deviceInfo));
            deviceInfo.put("locale", nullIfEmpty(locale));
            deviceInfo.put("timezone", nullIfEmpty(timeZone));
            deviceInfo.put("idfv", nullIfEmpty(Repro.getDeviceID()));
            deviceInfo.put("idfa", nullIfEmpty(ReproConfig.getApiKey()));
            deviceInfo.put("push_enabled", PushNotifier.areNotificationsEnabled2(ReproUtils.getApplication()));

            data.put("__repro_user_id", nullIfEmpty(ReproConfig.getUserId()));
            data.put("__repro_user_profile", profileJson);
            data.put("__repro_device_info", deviceInfo);

            if (lastRecommendations != null) {
                // A malformed recommendations string throws JSONException and the whole result
                // becomes null.
                data.put("__silver_egg_recommendations", new JSONObject(lastRecommendations));
            }

            return data;
        } catch (JSONException e) {
            Logger.logDebugWithError(
                    "Failed to dump user profiles or device information.",
                    e);
            return null;
        }
    }

    private static String nullIfEmpty(String s) {
        if ("".equals(s)) {
            return null;
        }
        return s;
    }

    public static class ProfileInterface {
        private final String recommendations;

        public ProfileInterface(String recommendations) {
            this.recommendations = recommendations;
        }

        /**
         * Annotated so page JavaScript can call it; the JSON is rebuilt on every call from current
         * session state, and null is returned to the page when building failed.
         */
        @JavascriptInterface
        public String getValues() {
            JSONObject json = UserProfileJson.buildUserProfileJson(recommendations);
            if (json == null) {
                return null;
            }

            return json.toString();
        }
    }
}
