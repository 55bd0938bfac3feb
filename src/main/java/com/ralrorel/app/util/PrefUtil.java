package com.ralrorel.app.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.ralrorel.app.data.AuthObject;
import com.ralrorel.app.data.UserObject;
import com.ralrorel.app.data.pojo.HumanDbBook;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import prefs.PrefsStore;

/**
 * The app's values in the default SharedPreferences of the context that GlobalApp hands to
 * PrefsStore.initialize. getInt/putInt take the value first and the key second, as their callers do.
 */
public final class PrefUtil {

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(PrefsStore.context);
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key) {
        return prefs().getBoolean(key, false);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static int getInt(int defValue, String key) {
        return prefs().getInt(key, defValue);
    }

    public static void putInt(int value, String key) {
        prefs().edit().putInt(key, value).apply();
    }

    // The stored user as saved by saveUser, or null when none is stored.
    public static UserObject getUserObject() {
        String json = getString("USER_OBJECT", null);
        return json == null ? null : new Gson().fromJson(json, UserObject.class);
    }

    public static void saveUser(UserObject user) {
        putString("USER_OBJECT", new Gson().toJson(user));
    }

    // The login that CompatUtil.saveAuthObject stores (still encoded), or null when none is stored.
    public static AuthObject getAuthObject() {
        String json = getString("AUTH_OBJECT", null);
        return json == null ? null : new Gson().fromJson(json, AuthObject.class);
    }

    // Drops the stored user and login; the settings and the other keys stay.
    public static void clear() {
        prefs().edit().remove("USER_OBJECT").remove("AUTH_OBJECT").apply();
    }

    // The book search setting that HumanDbSearchSettingActivity stores, or null when none is stored.
    public static ArrayList<HumanDbBook> getSearchSettingBooks() {
        String json = getString("HUMAN_DB_BOOK_SEARCH_SETTING", null);
        return json == null ? null : new Gson().fromJson(json, new PreferenceUtilsClosure().getType());
    }

    public static void clearSearchCondition() {
        prefs().edit().remove("HUMAN_DB_BOOK_SEARCH_SETTING").apply();
    }

    // The publish dates of the limit release (/api/limitRelease), which are open to every user.
    public static void saveLimitReleaseDates(ArrayList<String> publishDates) {
        putString("LIMIT_RELEASE_DATES", new Gson().toJson(publishDates));
    }

    public static void clearLimitReleaseDates() {
        prefs().edit().remove("LIMIT_RELEASE_DATES").apply();
    }

    /**
     * True when date (in format, or yyyy-MM-dd... when format is null) falls on a saved limit-release
     * publish date; false when none are saved or the date does not parse.
     */
    public static boolean isDateBlocked(String date, String format) {
        String json = getString("LIMIT_RELEASE_DATES", null);
        if (json == null || date == null) {
            return false;
        }
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        try {
            String target = day.format(new SimpleDateFormat(format == null ? "yyyy-MM-dd" : format, Locale.US).parse(date));
            for (String publishDate : new Gson().fromJson(json, String[].class)) {
                if (publishDate != null && target.equals(day.format(day.parse(publishDate)))) {
                    return true;
                }
            }
        } catch (ParseException e) {
            return false;
        }
        return false;
    }
}
