/*
 * Looks up the device's advertising ID on one background thread, calling the Play services
 * AdvertisingIdClient through reflection so the app still runs when that library is not linked.
 * loadConfig can switch collection off from a boolean in the manifest meta-data, and isEnabled
 * exposes that flag, but fetchAdvertisingId itself never reads it. Each accepted fetch posts one
 * task to the shared executor, and that task ends by handing the callback a string, which is empty
 * when no ID could be read.
 */
package io.repro.android;

import android.content.Context;
import android.os.Bundle;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.ExecutorService;

final class AdvertisingIdHelper {

    /**
     * One worker thread is shared by every fetch, so lookups run one at a time and never on the
     * caller's thread.
     */
    private static ExecutorService executor = ReproUtils.createSingleThreadExecutor("io.repro.android.AAIDUtil");

    /**
     * Collection is on by default; only a valid boolean in the meta-data changes it.
     */
    private static boolean enabled = true;

    /**
     * Leaves the flag unchanged when meta-data is absent, lacks the key, or holds a non-boolean,
     * which also logs a warning. For example, a string value 'false' is rejected, not parsed.
     */
    public static void loadConfig() {
        Bundle meta = ReproUtils.getMetaData();
        if (meta == null) return;
        if (!meta.containsKey("io.repro.android.AAIDCollectionEnabled")) return;
        final Object aaidCollectionEnabledObj = meta.get("io.repro.android.AAIDCollectionEnabled");
        if (!(aaidCollectionEnabledObj instanceof Boolean)) {
            Logger.warn(String.format("Invalid value set for %s: '%s'", "io.repro.android.AAIDCollectionEnabled", aaidCollectionEnabledObj));
            return;
        }
        // Meta data exists and has a valid boolean value.
        final Boolean metaEnabled = (Boolean) aaidCollectionEnabledObj;
        enabled = metaEnabled;
        Logger.debug("Loaded io.repro.android.AAIDCollectionEnabled: " + "'"
                + metaEnabled + "'" + " from AndroidManifest");
    }

    public static boolean isEnabled() {
        return enabled;
    }

    private static boolean isSupported() {
        return true;
    }

    public interface AdvertisingIdCallback {
        void onResult(String aaid);
    }

    /**
     * With a null argument it only logs an error and returns, so the callback is never called.
     * Otherwise the result arrives later, on the executor thread.
     */
    public static void fetchAdvertisingId(final Context context, final AdvertisingIdCallback callback) {
        if (context == null || callback == null) {
            DebugLog.logError("context and callback should not be null");
            return;
        }
        if (!isSupported()) {
            Logger.info("AdvertisingIdClient not found");
        } else {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Stays empty on every failure path and when ad tracking is limited, so in
                    // those cases the callback gets an empty string rather than null.
                    String aaid = "";

                    try {
                        // play-services-ads is looked up at run time: it may not be linked in
                        Object info = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient")
                                .getMethod("getAdvertisingIdInfo", Context.class).invoke(null, context);
                        // When the user has limited ad tracking, the ID is not read at all.
                        final boolean isLimitAdTrackingEnabled = (Boolean) info.getClass().getMethod("isLimitAdTrackingEnabled").invoke(info);
                        if (isLimitAdTrackingEnabled) {
                            Logger.info("AAID is disabled");
                        } else {
                            aaid = (String) info.getClass().getMethod("getId").invoke(info);
                        }
                    } catch (InvocationTargetException e) {
                        // Reflection wraps anything the invoked method throws, so the underlying
                        // cause is the useful message.
                        Logger.info(e.getCause().getLocalizedMessage());
                    } catch (ClassNotFoundException e) {
                        Logger.notice("The lib 'play-services-ads' seems to not be linked in. AAID not available. Orig err msg: " + e.getLocalizedMessage());
                    } catch (Exception e) {
                        Logger.warn(e.getLocalizedMessage());
                    } catch (NoClassDefFoundError e) {
                        // NoClassDefFoundError is an Error, not an Exception, so the broad catch
                        // above does not take it.
                        Logger.notice("The lib 'play-services-ads' seems to not be linked in. AAID not available. Orig err msg: " + e.getLocalizedMessage());
                    }
                    // Runs after whichever catch applied, so the caller gets an answer even when
                    // the lookup failed.
                    callback.onResult(aaid);
                }
            });
        }
    }

}
