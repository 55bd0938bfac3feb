/*
 * Holds the app-wide settings as statics: server hosts and the endpoint URLs built from them, plan
 * codes, and small helpers for network state, cached files and plan checks. The URL fields are
 * computed once from host and the shimen values when the class loads. switchToDevConfig therefore
 * reassigns each of them itself, and it has to run before any code copies those strings. Class
 * loading also reads GlobalApp.instance for dataDir, so the application instance must exist before
 * AppConfig is first touched.
 */
package com.ralrorel.app;

import app.ui.list.EventParams;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.ImageLoader;
import app.ui.FileUtil;
import prefs.PrefsStore;

import com.ralrorel.app.util.PrefUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public abstract class AppConfig {
    public static int counter = 0;
    public static Uri uri = app.db.ContentTable.ARTICLE_INFO_LIST.contentUri;

    /**
     * Evaluated during class initialization, so a null GlobalApp.instance here makes every later
     * use of AppConfig fail with an initialization error.
     */
    public static final String dataDir = "/data/" + GlobalApp.instance.getPackageName() + "/main";
    public static String host = "www.paper-app.example";
    /**
     * Derived from host only once; assigning host later leaves baseUrl and the API URLs below
     * unchanged.
     */
    public static String baseUrl = "https://" + host;
    public static String tokenUrl = baseUrl + "/api/token";
    public static String groupsUrl = baseUrl + "/api/groups";
    public static String groupUrl = baseUrl + "/api/group";
    public static String clipAddRemoveUrl = baseUrl + "/api/clipAddRemove";
    public static String signatureUrl = baseUrl + "/api/signature";
    public static String shimenAppPath = "shimen.paper-app.example/apl";
    public static String shimenHost = "shimen.paper-app.example";
    public static String shimenAppBaseUrl = "https://" + shimenAppPath;
    public static String renewalMode = "renewal";
    public static String renewalPasscode = "YOUR_PASSWORD";
    public static String downloadUrl = shimenHost + "/dl";
    public static final String devDownloadUrl = "shimen.dev.paper-app.example/dl";
    public static String hdDownloadUrl = shimenHost + "/dl/hd";
    public static final String devHdDownloadPath = "shimen.dev.paper-app.example/dl/hd";
    public static final String devModeUrl = "https://" + shimenAppPath + "/app_mode_dev";
    public static String announceUrl = "https://www.paper-app.example/notice/announce_app.html";
    public static String wagatomoImageUrl = "https://parts.paper-app.example/img/wagatomo/wagatomo.jpg";
    public static String tagValue = "YOUR_TAG_VALUE";

    public static final String rensaiTopUrl = "https://www.paper-app.example/rensaimatome/top.html";
    public static final String guidanceUrl = "https://www.paper-app.example/intro/guidance/top.html";
    public static final String notificationUrl =
            "https://www.paper-app.example/intro/information/service_notification.html";
    public static String suggestUrl =
            "https://www.paper-app.example/suggest/44139cfed5c149cc5e835f2e7f8147f4q";
    public static final String updateDateText = "2020/04/18 00:20:00";
    public static final String updateDateIso = "2020-04-18T00:30:00+09:00";

    public static final boolean featureEnabled = true;
    public static final int pageSize = 10;
    public static final String planCodeBasic = "8862";
    public static final String planCodeStandard = "8866";
    public static final String planCodePremium = "8867";

    public static final boolean trialEnabled = true;

    public static final String appUuid = "YOUR_APP_UUID";

    public static final String planCode2101 = "2101";
    public static final String planCode2102 = "2102";
    public static final String planCode2202 = "2202";

    /**
     * Only these codes can pass isPlanEnabled; any other code gives false.
     */
    public static final String[] planCodes = new String[]{
            planCode2101,
            planCode2102,
            planCode2202
    };

    /**
     * Looked up by plan code in isPlanEnabled, where the value is cast to Boolean, so each code in
     * planCodes needs a Boolean entry here.
     */
    public static final EventParams featureFlags = new EventParams(1);

    public static final int shortPeriodDays = 30;
    public static final int weekPeriodDays = 7;
    public static final int yearPeriodDays = 365;

    public static final EventParams weekPeriodFlags = new EventParams(2);

    /**
     * The labels read "next N days' worth". The year label divides by 365, so 365 / 365 gives 1
     * and the text reads "next 1 year's worth".
     */
    public static final String labelShortPeriod = "次の" + shortPeriodDays + "日分";
    public static final String labelWeekPeriod = "次の" + weekPeriodDays + "日分";
    public static final String labelYearPeriod = "次の" + yearPeriodDays / 365 + "年分";

    public static final EventParams yearPeriodFlags = new EventParams(3);

    // Days of articles listed per category (plan code); 0 for a category without its own period.
    public static final HashMap<String, Integer> periodDays = new HashMap<String, Integer>(weekPeriodFlags) {
        // The map starts as a copy of the weekPeriodFlags entries through the HashMap copy
        // constructor. get delegates to getOrDefault, which in HashMap does not call get, so there
        // is no recursion. Returning 0 instead of null lets callers unbox the result without a
        // NullPointerException.
        @Override
        public Integer get(Object key) {
            return getOrDefault(key, 0);
        }
    };

    public static final boolean debugMode = false;
    public static final String apiKey = "YOUR_API_KEY";

    public static boolean isOnline() {
        // getActiveNetworkInfo returns null when there is no default network, which counts as
        // offline. A network that exists but is still connecting also counts as offline.
        NetworkInfo info = ((ConnectivityManager) GlobalApp.instance.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isOffline() {
        return !isOnline();
    }

    /**
     * True only when the active network is connected and of Wi-Fi type; mobile data or any other
     * type gives false.
     */
    public static boolean isWifiConnected() {
        NetworkInfo info = ((ConnectivityManager) GlobalApp.instance.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    // The maintenance flag of the server info (SplashActivity stores it).
    public static boolean isUnderMaintenance() {
        // Only a stored value of exactly 1 means maintenance.
        return PrefUtil.getInt(0, "PREF_KEY_INFOXML_HR_MAINTE_FLG") == 1;
    }

    public static void logSize(long size, String path) {
        // debugMode is a false constant, so nothing is logged in this build.
        if (debugMode) Log.d("AppConfig", path + ": " + size);
    }

    // Sets up the image loader for the screen's context before images are shown.
    public static void prepare(Context context) {
        // Builds a default configuration from the given context and installs it on the shared
        // ImageLoader singleton.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(context).build());
    }

    // The directory of the downloaded editions (one sub directory per media id + date).
    public static String getDataPath(Context context) {
        return FileUtil.getDataDirectory(context) + "/dxviewer";
    }

    public static File getViewerDir(Context context) {
        return new File(getDataPath(context));
    }

    /**
     * Adds file lengths depth-first through subdirectories; listFiles returns null for a missing
     * or unreadable directory, which contributes 0. Example: a folder with a 100-byte file and a
     * subfolder holding a 50-byte file totals 150.
     */
    public static long getDirectorySize(File dir) {
        long size = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                size += file.isDirectory() ? getDirectorySize(file) : file.length();
            }
        }
        return size;
    }

    public static void deleteFiles(List<String> paths) {
        // Each path is removed with its whole subtree; an empty list does nothing.
        for (String path : paths) {
            FileUtil.deleteRecursive(new File(path));
        }
    }

    // Script that colours the children startPoint..endPoint of the text block type.
    public static String highlightScript(int startPoint, String type, String color, int endPoint) {
        // jQuery's slice excludes its end index. So startPoint 2 and endPoint 5 colour the
        // children at 0-based positions 2, 3 and 4 of the element whose id is type.
        return "(function(){\n   var startPoint = " + startPoint + ";\n   var endPoint = " + endPoint + ";\n"
                + "   $.each($(\"#" + type + " > *\").slice(startPoint, endPoint), function(i, span) {\n"
                + "        $(span).css('background-color', '" + color + "');\n   })\n})()";
    }

    // a build switch: the loaders read their file cache without checking its age when it is on
    public static final boolean offlineMode = false;

    /**
     * Returns the build constant offlineMode, which is false in this build.
     */
    public static boolean isOfflineMode() {
        return offlineMode;
    }

    public static boolean isCacheEnabled() {
        return offlineMode;
    }

    public static boolean isPlanEnabled(String planCode, Boolean isRelease) {
        // A null or empty code is rejected before the list scan.
        if (planCode == null) return false;
        if (planCode.isEmpty()) return false;

        for (String allowedPlanCode : planCodes) {
            if (allowedPlanCode.equals(planCode)) {
                // isRelease is unboxed here, so a null argument throws. In release any listed code
                // passes; otherwise a code passes only when its featureFlags entry is false.
                // Example: code 2102 with isRelease false is enabled exactly when featureFlags
                // maps 2102 to false.
                if (isRelease) return true;
                else return !(Boolean) featureFlags.get(planCode);
            }
        }
        return false;
    }

    /**
     * Points every mutable endpoint at the dev servers, setting each derived URL by hand because
     * none is recomputed from host.
     */
    public static void switchToDevConfig() {
        host = "www.dev.paper-app.example";
        shimenAppPath = "shimen.dev.paper-app.example/apl";
        shimenHost = "shimen.dev.paper-app.example";
        shimenAppBaseUrl = "https://" + shimenAppPath;
        baseUrl = "https://www.dev.paper-app.example";
        renewalMode = "devuser";
        renewalPasscode = "YOUR_DEV_PASSWORD";
        downloadUrl = devDownloadUrl;
        hdDownloadUrl = devHdDownloadPath;
        announceUrl = "https://www.dev.paper-app.example/notice/announce_app.html";
        wagatomoImageUrl = "https://parts.dev.paper-app.example/img/wagatomo/wagatomo.jpg";
        tagValue = "YOUR_TAG_VALUE";
        suggestUrl =
                "https://www.dev.paper-app.example/suggest/44139cfed5c149cc5e835f2e7f8147f4q";
        tokenUrl = "https://www.dev.paper-app.example/api/token";
        groupsUrl = "https://www.dev.paper-app.example/api/groups";
        groupUrl = "https://www.dev.paper-app.example/api/group";
        clipAddRemoveUrl = "https://www.dev.paper-app.example/api/clipAddRemove";
        signatureUrl = "https://www.dev.paper-app.example/api/signature";
        // Also moves the API host kept in PrefsStore, so requests built from it reach the dev
        // server too.
        PrefsStore.apiHost = "www.dev.paper-app.example";
    }
}
