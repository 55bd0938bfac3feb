/*
 * Builds the request URL for a Silver Egg recommendation and checks the settings it needs first.
 * The settings domain, merchantId, cookie and prodKey live in static fields that the setters fill.
 * validateParameters checks those settings and the message's ServiceUrlMessage panel.
 * buildRecommendUrl then builds the URL from the settings, a per-call SilverEggParams, the panel's
 * spec and item count, and a product id that findProdId reads from the event that triggered the
 * message. The static state is shared by every caller in the process and has no locking.
 */
package io.repro.android.message.integration;

import android.net.Uri;

import io.repro.android.DebugLog;
import io.repro.android.Logger;
import io.repro.android.message.event.Event;
import io.repro.android.message.panel.InAppMessage;
import io.repro.android.message.panel.MessagePanel;
import io.repro.android.message.serviceurl.ServiceUrlMessage;

import java.util.Map;

import org.json.JSONObject;

public class SilverEggIntegration {

    /**
     * Set by setDomain and setMerchantId without any checks, so null or empty values are stored as
     * they are and are only rejected later by validateParameters.
     */
    private static String domain;
    private static String merchantId;
    private static String cookie;
    private static String prodKey;

    public static String buildRecommendUrl(InAppMessage inAppMessage, SilverEggParams params) {
        MessagePanel panel = inAppMessage.getPanel();
        // This is null for any other panel type, and the instanceof check below returns before
        // servicePanel is ever used in that case.
        ServiceUrlMessage servicePanel = panel instanceof ServiceUrlMessage ? (ServiceUrlMessage) panel : null;
        if (panel == null) {
            Logger.error("The given panel is null");
            return null;
        }

        if (!(inAppMessage.getPanel() instanceof ServiceUrlMessage)) {
            DebugLog.logError("The given panel is not the type of HtmlMessagePanel.");
            return null;
        }

        Uri.Builder builder = new Uri.Builder();

        builder.scheme("https");
        builder.authority(domain);
        builder.path("/pycre5/json/recommend");
        builder.appendQueryParameter("merch", merchantId);
        // Uri.Builder percent-encodes each query value, so cookies or ids that contain reserved
        // characters arrive intact.
        builder.appendQueryParameter("cookie", params.getCookie());

        builder.appendQueryParameter("spec", servicePanel.getSpecId());
        builder.appendQueryParameter("num", String.valueOf(servicePanel.getItemNum()));

        // params.getProdId() is used as the key to look up in the event properties, and the value
        // stored under that key becomes the prod parameter.
        String prodId = findProdId(inAppMessage, params.getProdId());
        if (prodId != null) {
            builder.appendQueryParameter("prod", prodId);
        }

        return builder.build().toString();
    }

    /**
     * Runs the checks in a fixed order, and the first one that fails logs a message and returns
     * false. The cookie argument shadows the static field, so the value checked here is the
     * caller's cookie, not the stored one. item_num must parse as a positive int: "3" passes,
     * while "0", "-1", "3.0" and "abc" all fail.
     */
    public static boolean validateParameters(InAppMessage inAppMessage, String cookie) {
        MessagePanel panel = inAppMessage.getPanel();
        ServiceUrlMessage servicePanel = panel instanceof ServiceUrlMessage ? (ServiceUrlMessage) panel : null;
        if (panel == null) {
            Logger.error("Failed to check parameters because the panel is null.");
            return false;
        }

        if (!(inAppMessage.getPanel() instanceof ServiceUrlMessage)) {
            DebugLog.logError("This panel is not an HtmlMessagePanel.");
            return false;
        }

        // Check Silver Egg parameters
        if (!isNonEmpty(domain)) {
            Logger
                    .warn("The parameter 'domain' for Silver Egg is not set or is an invalid value.");
            return false;
        }
        if (!isNonEmpty(merchantId)) {
            Logger
                    .warn("The parameter 'merchant_id' for Silver Egg is not set or is an invalid value.");
            return false;
        }
        if (!isNonEmpty(cookie)) {
            Logger.warn("The parameter 'cookie' for Silver Egg is not set or is an invalid value.");
            return false;
        }

        if (!isNonEmpty(servicePanel.getSpecId())) {
            Logger.warn("The parameter 'spec_id' for Silver Egg is not set or is an invalid value.");
            return false;
        }
        if (!isNonEmpty(servicePanel.getItemNum())) {
            Logger.warn("The parameter 'item_num' for Silver Egg is not set or is an invalid value.");
            return false;
        }

        // itemNum
        int itemNum;
        try {
            // Integer.parseInt accepts only an optional sign and decimal digits, so values with
            // spaces or a decimal point end up in the catch block.
            itemNum = Integer.parseInt(servicePanel.getItemNum());
        } catch (NumberFormatException e) {
            Logger.warn("The parameter 'item_num' for Silver Egg is not a number.");
            return false;
        }
        if (itemNum <= 0) {
            Logger.warn("The parameter 'item_num' for Silver Egg is not a valid number.");
            return false;
        }

        return true;
    }

    /**
     * Gives false when there is no panel. Otherwise the result depends only on the panel's
     * service_name being exactly "silver_egg_v2".
     */
    public static boolean isSilverEggPanel(InAppMessage inAppMessage) {
        if (inAppMessage.getPanel() == null) {
            return false;
        }
        return inAppMessage.getPanel().isSilverEggService();
    }

    /**
     * Only checks whether each key is present, so a key whose value is empty still counts.
     */
    public static boolean hasSilverEggKey(JSONObject properties) {
        return properties.has("silverEggCref") || properties.has("silverEggProd");
    }

    /**
     * Both values must be non-empty strings. With only one of the two keys present,
     * hasSilverEggKey is true but this is false.
     */
    public static boolean hasCompleteSilverEggKeys(JSONObject properties) {
        String prod = properties.optString("silverEggProd", null);
        String cref = properties.optString("silverEggCref", null);
        return isNonEmpty(prod) && isNonEmpty(cref);
    }


    public static String getCookie() {
        // Turns an empty cookie into null. setCookie rejects null, so the stored value can only be
        // empty after setCookie("").
        return (cookie == null || cookie.isEmpty()) ? null : cookie;
    }

    public static String getProdKey() {
        return prodKey;
    }

    public static void setCookie(String cookie) {
        // A null cookie is ignored with a warning and the previous value is kept, but an empty
        // string is accepted.
        if (cookie == null) {
            Logger.warn("SilverEggIntegration: Cookie cannot be set to null.");
            return;
        }
        SilverEggIntegration.cookie = cookie;
    }

    public static void setDomain(String domain) {
        SilverEggIntegration.domain = domain;
    }

    public static void setMerchantId(String merchantId) {
        SilverEggIntegration.merchantId = merchantId;
    }

    public static void setProdKey(String prodKey) {
        // Works like setCookie: null leaves the current key unchanged, and any other string, even
        // an empty one, replaces it.
        if (prodKey == null) {
            Logger.warn("SilverEggIntegration: ProdKey cannot be set to null.");
            return;
        }
        SilverEggIntegration.prodKey = prodKey;
    }

    // return a prodId whose length is more than 0. otherwise, return null.
    public static String findProdId(InAppMessage inAppMessage, String prodKey) {
        // The event is only present after InAppMessage.setEvent, so a message that has none always
        // gives null here.
        Event event = inAppMessage.getEvent();
        Map<String, Object> properties = event != null ? event.getProperties() : null;
        if (properties == null) {
            Logger.info("The prod_id could not be found because the event property is null.");
            return null;
        }
        if (!properties.containsKey(prodKey)) {
            Logger
                    .info("The prod_id could not be found because it is not included in the event properties.");
            return null;
        }

        Object prodId = properties.get(prodKey);
        // Only String values count. A numeric property such as 123 is not converted, so it gives
        // null just as a missing key does.
        String prodIdString = prodId instanceof String ? (String) prodId : null;
        if (prodIdString == null || prodIdString.isEmpty()) {
            Logger.warn("The prod_id in the event property is an invalid value.");
            return null;
        }

        return prodIdString;
    }

    private static boolean isNonEmpty(String value) {
        return value != null && !value.isEmpty();
    }

    /**
     * Per-request values for buildRecommendUrl, filled in with chained setters such as
     * create().setProdId(key).setCookie(c). No value is checked when it is set.
     */
    public static class SilverEggParams {

        private String prodId;
        private String cookie;

        public static SilverEggParams create() {
            return new SilverEggParams();
        }

        public SilverEggParams setProdId(String prodId) {
            this.prodId = prodId;
            return this;
        }

        public SilverEggParams setCookie(String cookie) {
            this.cookie = cookie;
            return this;
        }

        public String getCookie() {
            return cookie;
        }

        public String getProdId() {
            return prodId;
        }
    }
}
