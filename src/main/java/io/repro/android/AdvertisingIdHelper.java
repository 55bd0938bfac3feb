package io.repro.android;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.concurrent.ExecutorService;

final class AdvertisingIdHelper {

    private static ExecutorService executor = ReproUtils.createSingleThreadExecutor("io.repro.android.AAIDUtil");

    private static boolean enabled = true;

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
                    String aaid = "";

                    try {
                        AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
                        final boolean isLimitAdTrackingEnabled = info.isLimitAdTrackingEnabled();
                        if (isLimitAdTrackingEnabled) {
                            Logger.info("AAID is disabled");
                        } else {
                            aaid = info.getId();
                        }
                    } catch (IOException|IllegalStateException|GooglePlayServicesNotAvailableException|GooglePlayServicesRepairableException e) {
                        Logger.info(e.getLocalizedMessage());
                    } catch (Exception e) {
                        Logger.warn(e.getLocalizedMessage());
                    } catch (NoClassDefFoundError e) {
                        Logger.notice("The lib 'play-services-ads' seems to not be linked in. AAID not available. Orig err msg: " + e.getLocalizedMessage());
                    }
                    callback.onResult(aaid);
                }
            });
        }
    }

}
