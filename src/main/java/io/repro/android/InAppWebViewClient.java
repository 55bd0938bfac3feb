/*
 * Intercepts link navigation inside an in-app message WebView and turns it into SDK actions. Both
 * shouldOverrideUrlLoading overloads check in the same order: repro: URLs become host commands for
 * handleHostCommand, URLs matching OpenUrlFilter go to its callback, and anything else is opened
 * with an ACTION_VIEW intent, falling back to the WebView default only when no activity can take
 * it. handleHostCommand uses the tapped flag so a close or CTA action takes effect at most once
 * after it succeeds, and handleCtaClick maps the CTA number in the JSON data onto InAppMessage
 * calls, tracking SilverEgg fields first when present.
 */
package io.repro.android;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

import io.repro.android.message.panel.InAppMessage;
import io.repro.android.message.panel.MessagePanel;
import io.repro.android.message.integration.SilverEggIntegration;
import io.repro.android.message.integration.SilverEggRecommender;

/**
 * A {@link WebViewClient} derived class which handles user's click events of CTA buttons in InApp messages.
 */
public class InAppWebViewClient extends WebViewClient {
    private final InAppMessage inAppMessage;
    private final MessagePanel message;
    private final String sourceId;
    /**
     * Set from the return value of close or tapCta; while true, further closeDialog and clickCta
     * commands are ignored. Reset to false when handling throws.
     */
    private boolean tapped = false;

    public InAppWebViewClient(InAppMessage inAppMessage, MessagePanel message, String sourceId) {
        this.inAppMessage = inAppMessage;
        this.message = message;
        this.sourceId = sourceId;
    }

    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri requestUri = request.getUrl();
        if (isReproScheme(requestUri)) {
            String host = requestUri.getHost();
            String data = requestUri.getQueryParameter("data");
            handleHostCommand(host, data);
            return true;
        }

        // Consumed even when no callback is registered, so a matching URL is neither loaded in the
        // WebView nor opened externally.
        if (OpenUrlFilter.getInstance().matches(requestUri.toString())) {
            Repro.OpenUrlCallback callback = OpenUrlFilter.getInstance().getCallback();
            if (callback != null) {
                callback.onOpened(requestUri);
            }
            return true;
        }

        try {
            inAppMessage.startActivity(new Intent(Intent.ACTION_VIEW, requestUri));
            return true;
        } catch (ActivityNotFoundException unused) {
            // Only when no activity accepts the intent does the default WebView handling decide.
            return super.shouldOverrideUrlLoading(view, request);
        }
    }

    /**
     * The API 23 or below uses this method, and the API 24 or above uses the method of which the type of the 2nd arg is
     * {@link WebResourceRequest} defined above, to handle the hook urls from CTA button in InApp messages.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String urlString) {
        // Same order of checks as the overload above, applied to the parsed string.
        Uri uri = Uri.parse(urlString);
        if (isReproScheme(uri)) {
            String host = uri.getHost();
            String data = uri.getQueryParameter("data");
            handleHostCommand(host, data);
            return true;
        }

        if (OpenUrlFilter.getInstance().matches(urlString)) {
            Repro.OpenUrlCallback callback = OpenUrlFilter.getInstance().getCallback();
            if (callback != null) {
                callback.onOpened(uri);
            }
            return true;
        }

        try {
            inAppMessage.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            return true;
        } catch (ActivityNotFoundException unused) {
            return super.shouldOverrideUrlLoading(view, urlString);
        }
    }

    private boolean isReproScheme(Uri uri) {
        return "repro".equals(uri.getScheme());
    }

    /**
     * Handles host names included in the url string from CTA buttons of InApp messages.
     */
    public void handleHostCommand(String hostName, String data) {
        // A repro: URL without a host ends up here and nothing happens.
        if (hostName == null) {
            Logger.logVerbose("InAppWebTracker: Passed host was null.");
            return;
        }

        // Hosts other than these two bypass the tapped guard and reach the default case.
        if (isInAppHost(hostName) && tapped) {
            Logger.logVerbose("InAppWebTracker: Already tapped html in app button.");
            return;
        }

        try {
            JSONObject jsonData;
            switch (hostName) {
                case "closeDialog":
                    Logger.logDebug("HTML InApp: Close button tapped.");
                    // Whatever close() returns decides whether later taps are blocked.
                    tapped = inAppMessage.close();
                    return;
                case "clickCta":
                    // Malformed data makes the constructor throw JSONException, caught below,
                    // which leaves tapped false so the user can tap again.
                    jsonData = new JSONObject(data);
                    tapped = handleCtaClick(jsonData);
                    return;
                default:
                    Logger.logVerbose("InAppWebTracker: Passed host name is not supported one, host name: " + hostName);
                    return;
            }
        } catch (Exception e) {
            DebugLog.logError("Failed to call SDK method via WebView", e);
            tapped = false;
        }
    }

    private boolean isInAppHost(String hostName) {
        return hostName.equals("closeDialog") || hostName.equals("clickCta");
    }

    /**
     * SilverEgg tracking runs first and regardless of the CTA outcome. Worked examples:
     * {"ctaNumber":1} calls tapCta(0), 2 calls tapCta(1), 3 logs an error and closes; a missing
     * ctaNumber defaults to -1 and closes, logging an error only when no SilverEgg key is present.
     */
    private boolean handleCtaClick(JSONObject data) {
        if (SilverEggIntegration.hasSilverEggKey(data)) {
            if (SilverEggIntegration.hasCompleteSilverEggKeys(data)) {
                trackSilverEgg(data);
            } else {
                Logger.logError("HTML InApp: Received invalid parameters for Silver Egg recommendation. data=" + data.toString());
            }
        }

        int ctaNumber = data.optInt("ctaNumber", -1);
        if (ctaNumber == -1) {
            if (!SilverEggIntegration.hasSilverEggKey(data)) {
                Logger.logError("HTML InApp: Received invalid CTA number. data=" + data.toString());
            }
            return inAppMessage.close();
        } else if (ctaNumber == 1 || ctaNumber == 2) {
            Logger.logDebug("HTML InApp: CTA " + ctaNumber + " button tapped.");
            return inAppMessage.tapCta(ctaNumber - 1);
        } else {
            Logger.logError("HTML InApp: Received invalid CTA number. data=" + data.toString());
            return inAppMessage.close();
        }
    }

    /**
     * getString throws if either key is missing, so the click is then not tracked and only an
     * error is logged.
     */
    private void trackSilverEgg(JSONObject data) {
        try {
            String silverEggProd = data.getString("silverEggProd");
            String silverEggCref = data.getString("silverEggCref");
            SilverEggRecommender.trackRecommendationClick(message, silverEggProd, silverEggCref, sourceId);
        } catch (JSONException e) {
            DebugLog.logError("InAppWebTracker: Could not get silverEggProd or silverEggCref.", e);
        }
    }
}
