/*
 * Collects static helpers the package shares: manifest meta-data and package lookups, a lazily
 * found Application, the on-disk directory layout under the app's files directory, file and stream
 * I/O, number, UUID and UTC date parsing, first-launch tracking in shared preferences, and named
 * executors. The directory helpers depend on ensureBaseDir having set baseDir.
 * ensurePendingUploadDir and ensurePendingRecoveryDir then create subfolders and cache them, and
 * the getters rebuild that chain when the cached field is still null. Many helpers return null,
 * zero or a default instead of throwing.
 */
package io.repro.android;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONObject;

public final class ReproUtils {

    /**
     * Shared-preferences key whose true value marks that markLaunched has run for this install.
     */
    private static String haveLaunched = "haveLaunched";

    private static File pendingRecoveryDir;
    private static final Object fileLock = new Object();

    private static File pendingUploadDir;
    private static File baseDir;

    /**
     * Bundle.getString with a default value needs API 12, hence the annotation; the default is
     * also returned when the package lookup fails or the manifest has no meta-data.
     */
    @TargetApi(12)
    public static String getMetaDataString(Context context, String name, String defaultValue) {
        ApplicationInfo ai = queryApplicationInfo(context, PackageManager.GET_META_DATA);
        if (ai != null && ai.metaData != null) return ai.metaData.getString(name, defaultValue);
        return defaultValue;
    }

    public static int getMetaDataInt(Context context, String name, int defaultValue) {
        ApplicationInfo ai = queryApplicationInfo(context, PackageManager.GET_META_DATA);
        if (ai != null && ai.metaData != null) return ai.metaData.getInt(name, defaultValue);
        return defaultValue;
    }

    public static boolean getMetaDataBoolean(Context context, String name, boolean defaultValue) {
        ApplicationInfo ai = queryApplicationInfo(context, PackageManager.GET_META_DATA);
        if (ai != null && ai.metaData != null) return ai.metaData.getBoolean(name, defaultValue);
        return defaultValue;
    }

    /**
     * Returns null in three cases: no Application could be found, the package is not found, or the
     * manifest declares no meta-data.
     */
    public static Bundle getMetaData() {
        Context app = getApplication();
        if (app == null) {
            DebugLog.logError("app should not be null");
            return null;
        }
        try {
            ApplicationInfo ai = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            if (ai.metaData == null) return null;
            return ai.metaData;
        } catch (PackageManager.NameNotFoundException e) {}
        return null;
    }

    /**
     * Expects exactly eight hex digits in RRGGBBAA order and reorders them for Color.argb; for
     * example "FF000080" gives r=255, g=0, b=0, a=128. Non-hex characters make parseInt throw
     * NumberFormatException as well.
     */
    public static int parseHexColor(String hexColorStr) {
        if (hexColorStr.length() != 8) {
            throw new NumberFormatException("The format of customization color should be 8 digits in hexadecimal.");
        }
        int r = Integer.parseInt(hexColorStr.substring(0,2), 16);
        int g = Integer.parseInt(hexColorStr.substring(2,4), 16);
        int b = Integer.parseInt(hexColorStr.substring(4,6), 16);
        int a = Integer.parseInt(hexColorStr.substring(6,8), 16);
        return Color.argb(a, r ,g, b);
    }

    public static String getLocaleString() {
        Locale locale = Locale.getDefault();
        return locale == null ? "" : locale.toString();
    }

    private final static Object applicationLock = new Object();
    private static Application application;
    /**
     * Until an Application is found, each call retries the reflective lookup through
     * ActivityThread.currentActivityThread().getApplication(). Any Throwable is swallowed, so the
     * result can be null. setApplication replaces the cached value under the same lock.
     */
    public static Application getApplication() {
        synchronized (applicationLock) {
            if (application == null) {
                try {
                    Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
                    Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
                    application = (Application) activityThreadClass.getMethod("getApplication").invoke(activityThread);
                } catch (Throwable ignored) {}
            }
            return application;
        }
    }
    public static void setApplication(Application app) {
        synchronized (applicationLock) {
            application = app;
        }
    }

    public static int getTargetSdkVersion(Context context) {
        ApplicationInfo info = queryApplicationInfo(context, 0);
        // Returns 0 when the package cannot be found.
        return (info != null ? info.targetSdkVersion : 0);
    }

    /**
     * Threads come from NamedThreadFactory, so the tasks are wrapped to log uncaught throwables.
     */
    public static ExecutorService createSingleThreadExecutor(String name) {
        return Executors.newSingleThreadExecutor(new NamedThreadFactory(name));
    }

    public static ExecutorService createFixedThreadPool(int numOfThreads, String name) {
        return Executors.newFixedThreadPool(numOfThreads, new NamedThreadFactory(name));
    }

    /**
     * Depth-first walk that returns only regular files; directories themselves are never added. An
     * empty list comes back for an empty directory, a non-directory, or an unreadable one, where
     * listFiles gives null.
     */
    public static List<File> listFilesRecursive(File directory) {
        File[] files = directory.listFiles();
        List<File> filesList = new ArrayList<File>();
        if(files == null || files.length == 0) return filesList;
        for(File file: files) {
            if(file.isDirectory()) {
                filesList.addAll(listFilesRecursive(file));
            }
            else {
                filesList.add(file);
            }
        }
        return filesList;
    }

    public static void deleteRecursively(File fileOrDirectory) {
        if (fileOrDirectory == null) {
            DebugLog.logError("target file should not be null");
            return;
        }

        if (!fileOrDirectory.exists()) {
            Logger.info("fileOrDirectory " + fileOrDirectory.getName() + " does not exist.");
            return;
        }

        // Children are removed first because File.delete fails on a non-empty directory.
        if (fileOrDirectory.isDirectory()) {
            File[] children = fileOrDirectory.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursively(child);
                }
            }
        }

        // A failed delete is retried once before the failure is logged; nothing is thrown either
        // way.
        if (fileOrDirectory.delete()) {
            Logger.info("Deleted: " + fileOrDirectory.getName());
        }
        else if (fileOrDirectory.delete()) {
            Logger.info("Deleted: " + fileOrDirectory.getName());
        }
        else {
            DebugLog.logError("Failed to delete: " + fileOrDirectory.getName());
        }
    }

    /**
     * FileWriter replaces any existing content. The read-only flag is applied only after the
     * writer is closed, and setReadOnly runs under fileLock.
     */
    public static void writeJsonToFile(JSONObject json, File file, boolean readonly) throws IOException  {
        FileWriter writer = new FileWriter(file);
        writer.write(json.toString());
        writer.close();
        if (readonly) {
            boolean result = true;
            synchronized (fileLock) {
                result = file.setReadOnly();
            }
            if (!result) {
                Logger.warning("could not set " + file.getName() + "to read only");
            }
        }
    }

    /**
     * Must run before any other directory helper, since they dereference baseDir. baseDir is
     * assigned even when mkdir then fails, and false is returned only for a missing Application or
     * a failed mkdir.
     */
    public static boolean ensureBaseDir() {
        Context app = getApplication();
        if (app == null) {
            DebugLog.logError("app should not be null");
            return false;
        }
        baseDir = new File(app.getFilesDir(), "io.repro.android");
        if (!baseDir.exists()) {
            boolean result = baseDir.mkdir();
            if (!result) {
                Logger.error("Failed to create base directory");
                return false;
            }
        }
        return true;
    }

    /**
     * Holds the class monitor, the same lock the static synchronized setters and getters use. When
     * baseDir does not exist it still returns true but leaves pendingUploadDir unset.
     */
    public static boolean ensurePendingUploadDir() {
        synchronized (ReproUtils.class) {
            if (baseDir.exists()) {
                File dir = new File(baseDir.toString(), "pending_upload");
                if (!dir.exists()) {
                    boolean result = dir.mkdir();
                    if (!result) {
                        Logger.error("Failed to create pending_upload directory");
                        return false;
                    }
                }
                setPendingUploadDir(dir);
            }
            return true;
        }
    }

    public static synchronized void setPendingUploadDir(File dir) {
        pendingUploadDir = dir;
    }

    /**
     * Lazy recovery: if no directory is cached yet, the base and upload directories are recreated.
     * The result can still be null when the base directory cannot be made.
     */
    public static synchronized File getPendingUploadDir() {
        if (pendingUploadDir != null) {
            return pendingUploadDir;
        }
        Logger.info("pending_upload doesn't exist for unknown reason. create it now to recover.");
        ensureBaseDir();
        ensurePendingUploadDir();
        return pendingUploadDir;
    }


    /**
     * Only looks up the directory and never creates it, so the result is null unless it already
     * exists.
     */
    public static File getSessionsDir() {
        if (baseDir.exists()) {
            File crashReportsDir = new File(baseDir.toString(), "sessions");
            if (crashReportsDir.exists()) return crashReportsDir;
        }
        return null;
    }

    public static File getCrashReportsDir() {
        if (baseDir.exists()) {
            File crashReportsDir = new File(baseDir.toString(), "crash_reports");
            if (crashReportsDir.exists()) return crashReportsDir;
        }
        return null;
    }

    /**
     * Same pattern as ensurePendingUploadDir: true with nothing cached when baseDir is absent,
     * false only when mkdir fails.
     */
    public static boolean ensurePendingRecoveryDir() {
        if (baseDir.exists()) {
            File dir = new File(baseDir.toString(), "pending_recovery");
            if (!dir.exists()) {
                boolean result = dir.mkdir();
                if (!result) {
                    Logger.error("Failed to create pending_recovery directory");
                    return false;
                }
            }
            setPendingRecoveryDir(dir);
        }
        return true;
    }

    private static synchronized void setPendingRecoveryDir(File dir){
        pendingRecoveryDir = dir;
    }

    /**
     * Falls back to recreating the base and recovery directories when nothing is cached; the
     * result may still be null.
     */
    public static synchronized File getPendingRecoveryDir(){
        if (pendingRecoveryDir != null) {
            return pendingRecoveryDir;
        }
        Logger.info("pending_recovery doesn't exist for unknown reason. create it now to recover.");
        ensureBaseDir();
        ensurePendingRecoveryDir();
        return pendingRecoveryDir;
    }

    /**
     * Reads the cached field directly without triggering the recovery in getPendingRecoveryDir. It
     * returns null when the field is unset or the directory is gone, and otherwise returns only
     * its subdirectories.
     */
    public static File[] listPendingRecoveryDirs() {
        synchronized (ReproUtils.class) {
            if (pendingRecoveryDir == null || !pendingRecoveryDir.exists()) return null;
            File[] subDirs = pendingRecoveryDir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    return pathname.isDirectory();
                }
            });
            return subDirs;
        }
    }

    /**
     * Strings are parsed and Numbers are widened; for example "1.5" gives 1.5, while "abc" logs an
     * error and gives null. Any other type, null included, also gives null.
     */
    public static Double toDouble(Object value) {
        try {
            if (value instanceof  String) {
                return Double.valueOf((String)value);
            }
            if (value instanceof Number) {
                return ((Number)value).doubleValue();
            }
        } catch (NumberFormatException e) {
            Logger.error("Failed to convert to Double. Value was:" + value);
        }
        return null;
    }

    /**
     * Null, NaN and both infinities are rejected with a warning; any finite value passes.
     */
    public static boolean isValidDouble(Double v) {
        String err;
        if (v == null) {
            err = "Passed Value was null";
        } else if (Double.isNaN(v)) {
            err = "Passed Value was NaN";
        } else if (Double.isInfinite(v)){
            err = "Passed Value was Infinity.";
        } else {
            return true;
        }
        Logger.warning(err);
        return false;
    }

    /**
     * readLine drops line terminators, so lines are joined with no separator: "a\nb" becomes "ab".
     * The platform default charset is used, and after an IOException the text read so far is
     * returned.
     */
    public static String readStreamToString(InputStream inputStream) {
        if (inputStream == null) return "";
        StringBuffer stringBuffer = new StringBuffer();
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
            String line = null;
            while ((line = br.readLine()) != null) {
                stringBuffer.append(line);
            }
        } catch (IOException e) {
            Logger.error(e.getLocalizedMessage());
        }
        return stringBuffer.toString();
    }

    public static JSONObject readJsonObject(InputStream inputStream) {
        try {
            // The "\\A" delimiter matches only at the start of input, so next() normally yields
            // the whole stream as one token.
            Scanner scanner = new Scanner(inputStream, "UTF-8").useDelimiter("\\A");
            StringBuffer buffer = new StringBuffer();
            while (scanner.hasNext()) {
                buffer.append(scanner.next());
            }
            scanner.close();
            String contents = buffer.toString();
            return new JSONObject(contents);
        } catch (Exception e) {
            Logger.debug("failed to load JSON", e);
            return null;
        }
    }

    public static ApplicationInfo getAppInfo() {
        Context app = getApplication();
        if (app == null) {
            DebugLog.logError("app should not be null");
            return null;
        }
        return app.getApplicationInfo();
    }

    /**
     * Returns null instead of throwing when the package name is not found.
     */
    public static ApplicationInfo queryApplicationInfo(Context context, int flag) {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), flag);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Builds the date from firstInstallTime, in milliseconds since the epoch, and returns null
     * when the package lookup fails.
     */
    public static Date getInstallDate() {
        Context context = getApplication();
        PackageInfo info = null;
        try {
            PackageManager pm = context.getPackageManager();
            info = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.info("Failed to get install Date. error: ", e);
            return null;
        }
        return new Date(info.firstInstallTime);
    }

    public static boolean objectsEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Accepts the 8-4-4-4-12 layout: 36 characters, hyphens at indexes 8, 13, 18 and 23, and hex
     * digits of either case everywhere else.
     */
    public static boolean isValidUuid(String uuid) {
        if (uuid == null || uuid.length() != 36) return false;
        for (int i = 0; i < uuid.length(); ++i) {
            if (i == 8 || i == 13 || i == 18 || i == 23) {
                if (uuid.charAt(i) != '-') return false;
            } else {
                if (Character.digit(uuid.charAt(i), 16) == -1) return false;
            }
        }
        return true;
    }

    /**
     * A new formatter is built on every call, so threads never share one SimpleDateFormat
     * instance. Output is in UTC with a literal Z suffix and US digits.
     */
    private static SimpleDateFormat createIsoDateFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /**
     * Seventeen digits, from year through milliseconds, in UTC.
     */
    private static SimpleDateFormat createCompactDateFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    public static String formatIsoDate(Date date) {
        return createIsoDateFormat().format(date);
    }

    public static Date parseIsoDate(String s) {
        try {
            return createIsoDateFormat().parse(s);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String formatCompactDate(Date date) {
        return createCompactDateFormat().format(date);
    }

    public static Date parseCompactDate(String s) {
        try {
            return createCompactDateFormat().parse(s);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Round-trips through a Date, so the input must be in the format parseIsoDate accepts.
     */
    public static String convertIsoToCompact(String s) {
        Date date = parseIsoDate(s);
        return createCompactDateFormat().format(date);
    }

    /**
     * Stays true until markLaunched stores the flag in the "io.repro.tracking" preferences.
     */
    public static boolean isFirstLaunch() {
        Context app = getApplication();
        SharedPreferences mPref = app.getSharedPreferences("io.repro.tracking", Context.MODE_PRIVATE);
        return !(mPref.getBoolean(ReproUtils.haveLaunched, false));
    }

    /**
     * True only when the haveLaunched flag is absent and the app was installed within the last
     * week.
     */
    public static boolean isNewInstall() {
        return isFirstLaunch() && isRecentInstall();
    }

    public static boolean isRecentInstall() {
        Date installDate = getInstallDate();
        if (installDate == null) {
            DebugLog.logError("installDate should not be null");
            return false;
        }

        // 1000 * 60 * 60 * 24 * 7 = 604,800,000 ms, which is seven days.
        long oneWeekInMs = 1000L * 60 * 60 * 24 * 7;
        Date now = new Date();
        Date oneWeekAgo = new Date(System.currentTimeMillis() - oneWeekInMs);

        // Both bounds are strict, so an install time exactly one week old, or later than the
        // clock, counts as not recent.
        return installDate.after(oneWeekAgo) && installDate.before(now);
    }

    public static void markLaunched() {
        Context app = getApplication();
        SharedPreferences.Editor editor = app.getSharedPreferences("io.repro.tracking", Context.MODE_PRIVATE).edit();
        editor.putBoolean(ReproUtils.haveLaunched, true);
        // apply updates the in-memory preferences at once and writes them to disk asynchronously,
        // so isFirstLaunch sees false straight away.
        editor.apply();
    }

    public static int getResourceId(Context context, String name, String type) {
        // getIdentifier returns 0 when no resource of that name and type exists in the app's
        // package.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * Wraps Executors.defaultThreadFactory to put a caller prefix in front of each thread name,
     * for example "upload.pool-1-thread-1" for the prefix "upload".
     */
    public static class NamedThreadFactory implements ThreadFactory {
        final ThreadFactory defaultFactory;
        final String namePrefix;

        public NamedThreadFactory(String namePrefix) {
            defaultFactory = Executors.defaultThreadFactory();
            this.namePrefix = namePrefix;
        }

        @Override
        public Thread newThread(final Runnable runnable) {
            // Catching Throwable here means a failing task is logged instead of ending the worker
            // thread with an uncaught exception.
            final Runnable guardedRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        runnable.run();
                    } catch (Throwable tr) {
                        DebugLog.logError("uncaught exception in ExecutorService", tr);
                    }
                }
            };
            Thread newThread = defaultFactory.newThread(guardedRunnable);
            newThread.setName(namePrefix + "." + newThread.getName());
            return newThread;
        }
    }
}
