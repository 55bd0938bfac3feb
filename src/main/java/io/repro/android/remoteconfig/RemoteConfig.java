package io.repro.android.remoteconfig;

import io.repro.android.ReproConfig;

/**
 * The remote configuration state of a session: whether it is enabled, and the recommendation
 * merchant it was given.
 */
public final class RemoteConfig {
    private Boolean enabled;
    private ReproConfig.InsightConfig.MerchantInfo silverEgg;

    public synchronized void set(Boolean enabled) {
        this.enabled = enabled;
    }

    public synchronized void setSilverEgg(ReproConfig.InsightConfig.MerchantInfo silverEgg) {
        this.silverEgg = silverEgg;
    }

    public synchronized void reset() {
        enabled = null;
        silverEgg = null;
    }
}
