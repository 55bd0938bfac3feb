package prefs;

import android.content.Context;
import android.content.SharedPreferences;

import app.db.ContentTable;

/**
 * Process-wide settings of the viewer: the preferences file the screens open (prefs), the
 * application context that GlobalApp hands over, the values GlobalApp sets, and the names of the
 * cached content files. getInt/putInt/putLong take the value first and the key second, as their
 * callers do.
 */
public final class PrefsStore {
    public static Context context;
    public static SharedPreferences prefs;
    // The key of the stored session cookie; AppConfig.switchToDevConfig changes it with the host.
    public static String apiHost = "www.paper-app.example";
    public static boolean debugMode;
    public static boolean loggingEnabled;
    public static String serverUrl;
    public static String apiKey;
    public static int previewFlg;
    public static int loginType;
    public static boolean authEnabled;
    public static String userName;
    public static String password;
    public static String courseId;
    public static Class<?> pushTargetActivity;
    public static Class<?> signOutTargetActivity;
    public static Class<?> callerActivity;

    public static void initialize(Context appContext) {
        context = appContext;
    }

    // Opens the viewer's preferences file under its default name until a screen opens another.
    public static void loadSettings(Context appContext) {
        prefs = appContext.getSharedPreferences("DxLibSetting", Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public static void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public static void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public static int getInt(int defValue, String key) {
        return prefs.getInt(key, defValue);
    }

    public static void putInt(int value, String key) {
        prefs.edit().putInt(key, value).apply();
    }

    public static void putLong(long value, String key) {
        prefs.edit().putLong(key, value).apply();
    }

    public static void removeKey(String key) {
        prefs.edit().remove(key).apply();
    }

    // The edition (media id + yyyyMMdd) the viewer shows.
    public static void setCourseId(String id) {
        courseId = id;
    }

    // Remembers the revision a content file was fetched at, under "revision" + its base name.
    public static void saveMapping(String revision, String baseName) {
        putString("revision" + baseName, revision);
    }

    // The directory of an edition's cached files, relative to the cache root (made when missing): the editions'
    // folder dxviewer, where the background download unzips them and the delete screen lists them. The viewer names
    // the edition it shows by its date (its magazine id): its folder is that of the edition, media id + date (courseId).
    public static String keyToPath(String key) {
        if (courseId != null && courseId.length() == key.length() + 3 && courseId.endsWith(key)) {
            key = courseId;
        }
        app.ui.FileUtil.createDirectory("dxviewer/" + key);
        return "dxviewer/" + key;
    }

    // A file name for a URL or name: its path without scheme and host, '/' and other signs as '_'.
    public static String toFileName(String name) {
        String path = name.replaceFirst("^[a-z]+://[^/]*", "");
        return path.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    // The cached file of name inside the directory of key, relative to the cache root.
    public static String resolvePath(String key, String name) {
        if (key == null || name == null) {
            return null;
        }
        return keyToPath(key) + "/" + toFileName(name);
    }

    // Drops the stored articles of one group download (media id, yyyyMMdd).
    public static void removeGroup(String mediaId, String date) {
        String day = date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6, 8);
        context.getContentResolver().delete(ContentTable.ARTICLE_INFO_LIST.contentUri,
                "media_id = ? AND publish_date LIKE ?", new String[]{mediaId, day + "%"});
    }
}
