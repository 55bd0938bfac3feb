package app.config;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import app.model.PageSize;

/** Process-wide state of the screens and the paper viewer: device kind, current edition and pages. */
public final class ScreenConfig {
    public static final ScreenConfig instance = new ScreenConfig();

    // The edition on screen: media id + yyyyMMdd.
    public String selectedCourseId;
    public ArrayList items = new ArrayList();
    public boolean isDirty;
    public boolean isReadOnly;
    public boolean isEnabled;
    public String tag;
    // The viewer's display settings, kept across a restart in ViewerFragment's saved state.
    public int fontSize;
    public int selectedIndex;
    public int columnCount;
    public int itemHeight;
    public int paddingLeft;
    public int paddingTop;
    public int marginLeft;
    public int marginTop;
    public boolean isVisible;
    public boolean isScrollable;
    public boolean isClickable;
    public boolean ready;
    public String title;
    public String subtitle;
    public String footer;
    public String backgroundColor;
    public String message;

    public static boolean isTablet;
    public static boolean isLandscape;
    public static boolean useAlternateImages;
    public static boolean hasCustomTheme;
    public static boolean isSyncing;
    public static boolean isOffline;
    public static boolean isFirstLaunch;
    public static boolean isWideLayout;
    public static boolean isSampleMode;
    public static boolean isUpdating;
    public static boolean altServerEnabled;
    // The edition's file name (yyyyMMdd) and the media id on screen.
    public static String deviceId;
    public static String currentLanguage;
    public static String mediaName;
    public static String publishDate;
    public static String appVersion;
    public static String lastMagazineId;
    public static String storeKey;
    public static String storeValue;
    public static String[] languageCodes;
    // Last page per edition (media id + date), the articles per page number, pages waiting for download.
    public static HashMap settingsMap = new HashMap();
    public static Hashtable cacheTable = new Hashtable();
    public static ArrayList<Integer> downloadQueue = new ArrayList<>();
    public static ArrayList listeners = new ArrayList();
    public static ArrayList pageOrder = new ArrayList();
    public static PageSize primaryStyle;
    public static PageSize secondaryStyle;
    public static PageSize normalStyle;
    public static PageSize highlightStyle;
    public static PageSize defaultPage;
    public static PageSize samplePage1;
    public static PageSize samplePage2;
    public static PageSize search;

    public static void detectTablet(Context context) {
        isTablet = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
