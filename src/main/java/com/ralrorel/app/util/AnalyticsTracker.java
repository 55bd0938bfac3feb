/*
 * Sends app usage data to Firebase Analytics as events, to Crashlytics as non-fatal exception
 * reports, and to Repro as user identity, profile, event and search calls. buildDimensions turns
 * the stored user's ga-keyed map into a table of dim1 to dim10 values. trackFirebaseEvent extends
 * that table with per-event dimensions, and the Crashlytics helpers read its dim4 entry as a user
 * key. Each Repro method is gated on AppConfig.trialEnabled, so with that flag off they do
 * nothing. The static screenPath string is shared state: appendScreenPath grows it and trackLogout
 * attaches it to the logout report.
 */
package com.ralrorel.app.util;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ralrorel.app.AppConfig;
import com.ralrorel.app.GlobalApp;
import com.ralrorel.app.data.UserObject;
import com.ralrorel.app.UserRank;

import app.util.PathBuilder;
import io.repro.android.Repro;
import io.repro.android.tracking.SearchProperties;
import io.repro.android.user.UserProfileGender;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Objects;
import java.util.Random;

public abstract class AnalyticsTracker {
    /**
     * Within this class, only appendScreenPath changes this value and only trackLogout reads it.
     */
    public static String screenPath = "";

    /**
     * Maps ga01..ga10 of the stored user to dim1..dim10 and leaves out keys whose value is null,
     * e.g. if ga05 is absent the table has no dim5. When there is no stored user, or
     * UserRank.isRank101() holds, all ten keys are filled with empty strings instead, so in that
     * branch dim4 is always present.
     */
    public static Hashtable buildDimensions() {
        Hashtable hashtable = new Hashtable();
        UserObject userObject;
        if (((userObject = PrefUtil.getUserObject()) != null) && !UserRank.isRank101()) {
            // get is called on this map directly, so getGaHashMap must return a non-null map for a
            // stored user.
            HashMap<String, String> gaHashMap = userObject.getGaHashMap();
            putIfNotNull(hashtable, "dim1", gaHashMap.get("ga01"));
            putIfNotNull(hashtable, "dim2", gaHashMap.get("ga02"));
            putIfNotNull(hashtable, "dim3", gaHashMap.get("ga03"));
            putIfNotNull(hashtable, "dim4", gaHashMap.get("ga04"));
            putIfNotNull(hashtable, "dim5", gaHashMap.get("ga05"));
            putIfNotNull(hashtable, "dim6", gaHashMap.get("ga06"));
            putIfNotNull(hashtable, "dim7", gaHashMap.get("ga07"));
            putIfNotNull(hashtable, "dim8", gaHashMap.get("ga08"));
            putIfNotNull(hashtable, "dim9", gaHashMap.get("ga09"));
            putIfNotNull(hashtable, "dim10", gaHashMap.get("ga10"));
        } else {
            putIfNotNull(hashtable, "dim1", "");
            putIfNotNull(hashtable, "dim2", "");
            putIfNotNull(hashtable, "dim3", "");
            putIfNotNull(hashtable, "dim4", "");
            putIfNotNull(hashtable, "dim5", "");
            putIfNotNull(hashtable, "dim6", "");
            putIfNotNull(hashtable, "dim7", "");
            putIfNotNull(hashtable, "dim8", "");
            putIfNotNull(hashtable, "dim9", "");
            putIfNotNull(hashtable, "dim10", "");
        }
        return hashtable;
    }

    /**
     * Logs a Firebase event whose parameters are the ten user dimensions, plus dim11 set to the
     * event name and dim12..dim19 taken from dimension_11..dimension_18, each key one higher than
     * its argument's number. A null argument leaves its key out rather than sending an empty
     * value. For example, passing only dimension_11 = "top" gives a bundle with dim1..dim10, dim11
     * = eventName and dim12 = "top".
     */
    public static void trackFirebaseEvent(Context context, String eventName, String dimension_11, String dimension_12, String dimension_13, String dimension_14, String dimension_15, String dimension_16, String dimension_17, String dimension_18) {
        Hashtable hash = buildDimensions();
        putIfNotNull(hash, "dim11", eventName);
        if (dimension_11 != null) {
            putIfNotNull(hash, "dim12", dimension_11);
        }
        if (dimension_12 != null) {
            putIfNotNull(hash, "dim13", dimension_12);
        }
        if (dimension_13 != null) {
            putIfNotNull(hash, "dim14", dimension_13);
        }
        if (dimension_14 != null) {
            putIfNotNull(hash, "dim15", dimension_14);
        }
        if (dimension_15 != null) {
            putIfNotNull(hash, "dim16", dimension_15);
        }
        if (dimension_16 != null) {
            putIfNotNull(hash, "dim17", dimension_16);
        }
        if (dimension_17 != null) {
            putIfNotNull(hash, "dim18", dimension_17);
        }
        if (dimension_18 != null) {
            putIfNotNull(hash, "dim19", dimension_18);
        }
        // Every entry is copied as a string through toString, so a non-String value is sent in its
        // string form; the bundle does not depend on the enumeration order.
        Bundle bundle = new Bundle();
        Enumeration hashKeys = hash.keys();
        while (hashKeys.hasMoreElements()) {
            Object objectKey = hashKeys.nextElement();
            bundle.putString(objectKey.toString(), hash.get(objectKey).toString());
        }
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        firebaseAnalytics.logEvent(eventName, bundle);
    }

    /**
     * Hashtable throws NullPointerException on a null value, so this guard is what lets callers
     * pass missing map entries straight through.
     */
    public static void putIfNotNull(Hashtable hashtable, String key, Object value) {
        if (value != null) {
            hashtable.put(key, value);
        }
    }

    /**
     * Records a non-fatal Crashlytics exception with a fixed message so the occurrence shows up in
     * crash reports, first tagging it with the dim4 user key when present.
     */
    public static void trackRecordEvent() {
        Hashtable hashtable = buildDimensions();
        // dim4 holds the ga04 value, which identifyReproLoginUser also uses as the Repro user ID;
        // in the fallback branch of buildDimensions it is an empty string, which is still sent.
        // The custom key is set before recordException so that it is attached to that report.
        if (hashtable.get("dim4") != null) {
            FirebaseCrashlytics.getInstance().setCustomKey("TRACKING_RECORD_KEY_USER_ID", hashtable.get("dim4").toString());
        }
        FirebaseCrashlytics.getInstance().recordException(new Exception("TRACKING_RECORD_EVENT_#5115"));
    }

    /**
     * Same steps as trackRecordEvent, differing only in the exception message.
     */
    public static void trackRecordEventFail() {
        Hashtable hashtable = buildDimensions();
        if (hashtable.get("dim4") != null) {
            FirebaseCrashlytics.getInstance().setCustomKey("TRACKING_RECORD_KEY_USER_ID", hashtable.get("dim4").toString());
        }
        FirebaseCrashlytics.getInstance().recordException(new Exception("TRACKING_RECORD_EVENT_#5115_FAIL"));
    }

    /**
     * Same steps as trackRecordEvent, differing only in the exception message.
     */
    public static void trackRecordEventOccurred() {
        Hashtable hashtable = buildDimensions();
        if (hashtable.get("dim4") != null) {
            FirebaseCrashlytics.getInstance().setCustomKey("TRACKING_RECORD_KEY_USER_ID", hashtable.get("dim4").toString());
        }
        FirebaseCrashlytics.getInstance().recordException(new Exception("TRACKING_RECORD_EVENT_#5115_OCCURED"));
    }

    /**
     * Same steps as trackRecordEvent, differing only in the exception message.
     */
    public static void trackRecordEventSuccess() {
        Hashtable hashtable = buildDimensions();
        if (hashtable.get("dim4") != null) {
            FirebaseCrashlytics.getInstance().setCustomKey("TRACKING_RECORD_KEY_USER_ID", hashtable.get("dim4").toString());
        }
        FirebaseCrashlytics.getInstance().recordException(new Exception("TRACKING_RECORD_EVENT_#5115_SUCCESS"));
    }

    /**
     * Reports a logout as a non-fatal exception. The screen trail is attached only inside the dim4
     * check, so when ga04 is missing neither custom key is set by this call.
     */
    public static void trackLogout() {
        Hashtable hashtable = buildDimensions();
        if (hashtable.get("dim4") != null) {
            FirebaseCrashlytics.getInstance().setCustomKey("TRACKING_RECORD_KEY_USER_ID", hashtable.get("dim4").toString());
            FirebaseCrashlytics.getInstance().setCustomKey("TRACKING_RECORD_KEY_LOGOUT_MESSAGE", screenPath);
        }
        FirebaseCrashlytics.getInstance().recordException(new Exception("TRACKING_RECORD_EVENT_LOGOUT"));
    }

    /**
     * The result replaces the shared screenPath, which trackLogout later sends with the logout
     * report.
     */
    public static void appendScreenPath(String addedText) {
        screenPath = PathBuilder.appendThree(new StringBuilder(), screenPath, "_", addedText);
    }

    /**
     * Uses the Repro device ID as the user ID, tying Repro data to this install rather than to an
     * account.
     */
    public static void identifyReproDevice() {
        if (AppConfig.trialEnabled) {
            Repro.setUserID(Repro.getDeviceID());
            Repro.getDeviceID();
        }
    }

    /**
     * Sets the Repro user ID to the stored user's ga04 value, falling back to the device ID in the
     * same way as identifyReproDevice.
     */
    public static void identifyReproLoginUser() {
        if (AppConfig.trialEnabled) {
            UserObject user = PrefUtil.getUserObject();
            String userId = null;
            if (user != null) {
                userId = user.getGaHashMap().get("ga04");
            }
            // The fallback is taken when there is no stored user, when ga04 is missing, or when
            // the user is a guest who is not logged in. A logged-in user of any type, or a
            // non-guest even when logged out, gets ga04.
            if (user == null || !(user.getLoginFlg() || user.getUserType() != UserObject.Type.GUEST) || userId == null) {
                Repro.setUserID(Repro.getDeviceID());
                Repro.getDeviceID();
            } else {
                Repro.setUserID(userId);
            }
        }
    }

    /**
     * Assigns this install one of four groups, numbered 1 to 4, only once. nextInt(4) gives 0..3
     * and adding 1 shifts that to 1..4. The value is stored under ReproUserGroup, where -1 means
     * none yet, so any later call finds it and sends nothing.
     */
    public static void assignReproUserGroup() {
        if (AppConfig.trialEnabled) {
            int userGroup = PrefUtil.getInt(-1, "ReproUserGroup");
            if (userGroup == -1) {
                int type = (new Random()).nextInt(4) + 1;
                PrefUtil.putInt(type, "ReproUserGroup");
                if (AppConfig.trialEnabled) {
                    Repro.setIntUserProfile("user_group", type);
                }
            }
        }
    }

    /**
     * Pushes one Repro profile attribute chosen by name: gender, age, prefecture, rank or
     * men_name. Any other name does nothing.
     */
    public static void setReproUserProfile(String profile) {
        if (AppConfig.trialEnabled) {
            UserObject user = PrefUtil.getUserObject();
            if (profile.equals("gender")) {
                String gender = null;
                if (user != null) {
                    gender = user.getGaHashMap().get("ga01");
                }
                // Gender code "01" maps to MALE and "02" to FEMALE. Any other code, or no stored
                // user, sends OTHER, so unlike age and prefecture a gender value is always sent.
                UserProfileGender genderObj = UserProfileGender.OTHER;
                if (gender != null && gender.equals("01")) {
                    genderObj = UserProfileGender.MALE;
                } else if (gender != null && gender.equals("02")) {
                    genderObj = UserProfileGender.FEMALE;
                }
                Repro.setUserGender(genderObj);
            } else if (profile.equals("age")) {
                if (user != null) {
                    String age = user.getGaHashMap().get("ga02");
                    if (age != null) {
                        // The value "0" is replaced by its own label, while any other value keeps
                        // its text and gets a suffix, e.g. "3" becomes "3" followed by that
                        // suffix.
                        if (age.equals("0")) {
                            age = "10歳未満";
                        } else {
                            age += "0代";
                        }
                        setReproStringProfile("age", age);
                    }
                }
            } else if (profile.equals("prefecture")) {
                if (user != null) {
                    String prefecture = user.getGaHashMap().get("ga03");
                    if (prefecture != null) {
                        setReproStringProfile("prefecture", prefecture);
                    }
                }
            } else if (profile.equals("rank")) {
                // No user, or a user who is not logged in, always gets the not-logged-in label,
                // and so does a logged-in user whose type matches none of the branches. Paid and
                // preview-paid users get a separate label when UserRank.hasMatchingAddCont()
                // holds.
                String rank;
                if (user != null && user.getLoginFlg()) {
                    if (user.getUserType() == UserObject.Type.GUEST) {
                        rank = "ゲスト";
                    } else if (user.getUserType() == UserObject.Type.FREE || user.getUserType() == UserObject.Type.PREVIEW_FREE) {
                        rank = "無料会員";
                    } else if (user.getUserType() == UserObject.Type.NON_PAID) {
                        rank = "滞納会員";
                    } else if (user.getUserType() == UserObject.Type.PAID || user.getUserType() == UserObject.Type.PREVIEW_PAID) {
                        if (UserRank.hasMatchingAddCont()) {
                            rank = "大白蓮華";
                        } else {
                            rank = "有料会員";
                        }
                    } else {
                        rank = "未ログイン";
                    }
                } else {
                    rank = "未ログイン";
                }
                setReproStringProfile("rank", rank);
            } else if (profile.equals("men_name")) {
                // An empty stored name is sent as a fixed placeholder label instead; empty is also
                // the default when the preference is missing.
                String menName = PrefUtil.getString("pre_save_men_name_display_use_select", "");
                if (menName.isEmpty()) {
                    setReproStringProfile("men_name", "未設定");
                } else {
                    setReproStringProfile("men_name", menName);
                }
            }
        }
    }

    /**
     * Repeats the trialEnabled check, so it does nothing when called directly with the flag off.
     */
    public static void setReproStringProfile(String profile, String value) {
        if (AppConfig.trialEnabled) {
            Repro.setStringUserProfile(profile, value);
        }
    }

    public static void setReproDateProfile(String profile, Date value) {
        if (AppConfig.trialEnabled) {
            Repro.setDateUserProfile(profile, value);
            Objects.toString(value);
        }
    }

    /**
     * Runs only when trialEnabled. In-app messages on foreground transition are disabled before
     * setup is called, and push notifications are enabled after it.
     */
    public static void setupRepro(GlobalApp app) {
        if (AppConfig.trialEnabled) {
            Repro.disableInAppMessagesOnForegroundTransition();
            Repro.setup(app, AppConfig.appUuid);
            Repro.enablePushNotification();
        }
    }

    /**
     * Always sends the menu-screen event, and for a logged-in user also sends a second, logged-in
     * variant, so logged-in opens are counted under both names.
     */
    public static void trackHeaderMenuScreen() {
        if (AppConfig.trialEnabled) {
            trackReproEvent("ハンバーガーメニュー画面", null);
            UserObject user = PrefUtil.getUserObject();
            if (user != null && user.getLoginFlg()) {
                trackReproEvent("ハンバーガーメニュー画面_ログイン済み", null);
            }
        }
    }

    /**
     * Codes S01, S02, S04, S06, S07 and SDB each have their own label, and any other code becomes
     * a fallback label. The caller's map is changed in place, and a null params is passed to Repro
     * unchanged.
     */
    public static void trackReproEvent(String event, HashMap params) {
        String mediaName;
        if (AppConfig.trialEnabled) {
            if (params != null) {
                // Media codes are replaced by their display names before sending
                Object mediaNameObj = params.get("media_name");
                if (mediaNameObj != null) {
                    mediaName = mediaNameObj.toString();
                    String mediaNameJa = "その他";
                    switch (mediaName) {
                        case "S01":
                            mediaNameJa = "聖教新聞";
                            break;
                        case "S02":
                            mediaNameJa = "地方版";
                            break;
                        case "S04":
                            mediaNameJa = "創価新報";
                            break;
                        case "S06":
                            mediaNameJa = "未来ジャーナル";
                            break;
                        case "S07":
                            mediaNameJa = "きぼう新聞";
                            break;
                        case "SDB":
                            mediaNameJa = "大白蓮華";
                            break;
                    }
                    params.remove("media_name");
                    params.put("media_name", mediaNameJa);
                }
                // origin_media_name gets the same mapping as media_name, e.g. "S04" is replaced by
                // the same label under both keys.
                Object originMedeiaNameObj = params.get("origin_media_name");
                if (originMedeiaNameObj != null) {
                    mediaName = originMedeiaNameObj.toString();
                    String originMedeiaNameJa = "その他";
                    switch (mediaName) {
                        case "S01":
                            originMedeiaNameJa = "聖教新聞";
                            break;
                        case "S02":
                            originMedeiaNameJa = "地方版";
                            break;
                        case "S04":
                            originMedeiaNameJa = "創価新報";
                            break;
                        case "S06":
                            originMedeiaNameJa = "未来ジャーナル";
                            break;
                        case "S07":
                            originMedeiaNameJa = "きぼう新聞";
                            break;
                        case "SDB":
                            originMedeiaNameJa = "大白蓮華";
                            break;
                    }
                    params.remove("origin_media_name");
                    params.put("origin_media_name", originMedeiaNameJa);
                }
            }
            Repro.track(event, params);
        }
    }

    /**
     * Sends the raw query, without any cleanup, as a Repro search event.
     */
    public static void trackSearch(String query) {
        if (AppConfig.trialEnabled) {
            SearchProperties sp = new SearchProperties();
            sp.setSearchString(query);
            Repro.trackSearch(sp);
        }
    }
}
