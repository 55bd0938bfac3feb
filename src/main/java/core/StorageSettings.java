package core;

/** The name of the storage preferences file that SplashActivity opens. */
public final class StorageSettings {
    public static String PREFS_NAME;
}
