package io.repro.android.message.integration;

import io.repro.android.EventTracker;
import io.repro.android.message.panel.MessagePanel;
import io.repro.android.message.serviceurl.ServiceUrlMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * Records a click on a recommended product of an HTML in-app message as a button click event.
 */
public final class SilverEggRecommender {
    public static void trackRecommendationClick(MessagePanel panel, String prod, String cref, String sourceId) {
        Map<String, Object> params = new HashMap<>();
        params.put("silver_egg_prod", prod);
        params.put("silver_egg_cref", cref);
        params.put("source_id", sourceId);
        if (panel instanceof ServiceUrlMessage) {
            params.put("silver_egg_spec", ((ServiceUrlMessage) panel).getSpecId());
        }
        EventTracker.trackInAppMessageButtonClick(params, null);
    }
}
