/*
 * Wraps an optional app-supplied WebViewClient so that page navigations to URLs with the repro
 * scheme become SDK tracking calls instead of page loads. Both shouldOverrideUrlLoading overloads
 * check the scheme. They then hand the URL host to dispatch as a method name and the decoded data
 * query parameter as a JSON string. dispatch parses that text and routes it to one handler per
 * event type, and each handler checks opt-in before calling EventTracker. Non-repro navigations
 * and the other overridden callbacks go to the wrapped client when one was given, or to the
 * WebViewClient defaults when it is null.
 */
package io.repro.android;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import io.repro.android.tracking.WebViewStandardEventPropertiesConverter;

import org.json.JSONException;
import org.json.JSONObject;

final class ReproWebViewClient extends WebViewClient {
    /**
     * Compared case-sensitively against the URI scheme; it is static and not final, so a change
     * would affect every instance at once.
     */
    private static String scheme = "repro";
    /**
     * Null means no wrapped client, and each override then falls back to the base WebViewClient
     * behaviour; the reference never changes after construction.
     */
    private final WebViewClient delegate;

    public ReproWebViewClient(WebViewClient delegate) {
        this.delegate = delegate;
    }

    /**
     * A URI without a scheme gives null from getScheme, which equals rejects, so relative or
     * scheme-less URLs are never treated as SDK calls.
     */
    private boolean isReproUri(Uri uri) {
        return scheme.equals(uri.getScheme());
    }

    /**
     * The JSON text is parsed here, before the handler's opt-in check runs, so malformed data is
     * logged as an error even for an opted-out user. Method names not listed in the switch match
     * no case and do nothing.
     */
    private void dispatch(WebView view, String method, String propertiesJson) {
        try {
            // Switching on a null String throws NullPointerException, so a repro URL with no host
            // ends up in the catch below rather than being silently ignored.
            switch (method) {
                case "track":
                    trackEvent(new JSONObject(propertiesJson)); return;

                case "trackViewContent":
                    {
                        trackViewContent(new JSONObject(propertiesJson));
                        return;
                    }

                case "trackSearch":
                    {
                        trackSearch(new JSONObject(propertiesJson));
                        return;
                    }

                case "trackAddToCart":
                    {
                        trackAddToCart(new JSONObject(propertiesJson));
                        return;
                    }

                case "trackAddToWishlist":
                    {
                        trackAddToWishlist(new JSONObject(propertiesJson));
                        return;
                    }

                case "trackInitiateCheckout":
                    {
                        trackInitiateCheckout(new JSONObject(propertiesJson));
                        return;
                    }

                case "trackAddPaymentInfo":
                    {
                        trackAddPaymentInfo(new JSONObject(propertiesJson));
                        return;
                    }

                case "trackPurchase":
                    {
                        trackPurchase(new JSONObject(propertiesJson));
                        return;
                    }

                case "trackShare":
                    {
                        trackShare(new JSONObject(propertiesJson));
                        return;
                    }

                case "trackLead":
                    {
                        trackLead(new JSONObject(propertiesJson));
                        return;
                    }

                case "trackCompleteRegistration":
                    {
                        trackCompleteRegistration(new JSONObject(propertiesJson));
                        return;
                    }
            }
        } catch (Exception e) {
            // Catches parse and lookup failures from every handler plus runtime exceptions; if
            // crash-on-soft-assertion is enabled, logError throws an AssertionError that escapes
            // into the WebView callback.
            DebugLog.logError("Failed to call SDK method via WebView", e);
        }
    }

    /**
     * Custom events require a name string: getString throws JSONException when it is missing, and
     * dispatch logs that, while properties stays optional.
     */
    private void trackEvent(JSONObject arguments) throws JSONException {
        // Opt-in is checked on each call, so an opted-out user gets only an info log and no event.
        if (!OptInManager.isOptedIn()) {
            Logger.info("Ignore calling track method via WebView: end user opted out.");
            return;
        }

        String eventName = arguments.getString("name");
        // optJSONObject returns null when properties is absent or is not a JSON object, so null is
        // passed on instead of the call failing.
        JSONObject properties = arguments.optJSONObject("properties");
        EventTracker.trackCustomEventWithJson(eventName, properties);
        Logger.debug("WebView: track " + eventName + " with " + properties);
    }

    /**
     * The standard-event handlers share one shape: an opt-in check, then conversion of the
     * properties value, where a ConvertException becomes a warning and no event. arguments.get
     * throws JSONException when properties is missing, so that case reaches dispatch's error log
     * instead of the warning.
     */
    private void trackViewContent(JSONObject arguments) throws JSONException {
        if (!OptInManager.isOptedIn()) {
            Logger.info("Ignore calling trackViewContent method via WebView: end user opted out.");
            return;
        }
        try {

            // contentId is read from the top-level arguments, not from inside properties; both
            // conversions finish before trackViewContent runs, so a failure in either one tracks
            // nothing.
            EventTracker.trackViewContent(
                WebViewStandardEventPropertiesConverter.getStringProperty(arguments, "contentId"),
                WebViewStandardEventPropertiesConverter.convertToViewContentProperties(arguments.get("properties"))
            );
        } catch (WebViewStandardEventPropertiesConverter.ConvertException e) {
            // Conversion failures go to a warning rather than through DebugLog, so they never
            // trigger the crash-on-assertion setting.
            Logger.warn("Didn't track standard event: " + e.getMessage());
        }
    }

    /**
     * Unlike view content and add-to-cart, search takes no separate contentId; only the properties
     * value is converted.
     */
    private void trackSearch(JSONObject arguments) throws JSONException {
        if (!OptInManager.isOptedIn()) {
            Logger.info("Ignore calling trackSearch method via WebView: end user opted out.");
            return;
        }
        try {

            EventTracker.trackSearch(
                WebViewStandardEventPropertiesConverter.convertToSearchProperties(arguments.get("properties"))
            );
        } catch (WebViewStandardEventPropertiesConverter.ConvertException e) {
            Logger.warn("Didn't track standard event: " + e.getMessage());
        }
    }

    private void trackAddToCart(JSONObject arguments) throws JSONException {
        if (!OptInManager.isOptedIn()) {
            Logger.info("Ignore calling trackAddToCart method via WebView: end user opted out.");
            return;
        }
        try {

            // Reads contentId from the top level exactly as trackViewContent does, then converts
            // the cart properties.
            EventTracker.trackAddToCart(
                WebViewStandardEventPropertiesConverter.getStringProperty(arguments, "contentId"),
                WebViewStandardEventPropertiesConverter.convertToAddToCartProperties(arguments.get("properties"))
            );
        } catch (WebViewStandardEventPropertiesConverter.ConvertException e) {
            Logger.warn("Didn't track standard event: " + e.getMessage());
        }
    }

    /**
     * Same shape as trackSearch: the properties value alone supplies the event data.
     */
    private void trackAddToWishlist(JSONObject arguments) throws JSONException {
        if (!OptInManager.isOptedIn()) {
            Logger.info("Ignore calling trackAddToWishlist method via WebView: end user opted out.");
            return;
        }
        try {

            EventTracker.trackAddToWishlist(
                WebViewStandardEventPropertiesConverter.convertToAddToWishlistProperties(arguments.get("properties"))
            );
        } catch (WebViewStandardEventPropertiesConverter.ConvertException e) {
            Logger.warn("Didn't track standard event: " + e.getMessage());
        }
    }

    private void trackInitiateCheckout(JSONObject arguments) throws JSONException {
        if (!OptInManager.isOptedIn()) {
            Logger.info("Ignore calling trackInitiateCheckout method via WebView: end user opted out.");
            return;
        }
        try {

            EventTracker.trackInitiateCheckout(
                WebViewStandardEventPropertiesConverter.convertToInitiateCheckoutProperties(arguments.get("properties"))
            );
        } catch (WebViewStandardEventPropertiesConverter.ConvertException e) {
            Logger.warn("Didn't track standard event: " + e.getMessage());
        }
    }

    private void trackAddPaymentInfo(JSONObject arguments) throws JSONException {
        if (!OptInManager.isOptedIn()) {
            Logger.info("Ignore calling trackAddPaymentInfo method via WebView: end user opted out.");
            return;
        }
        try {

            EventTracker.trackAddPaymentInfo(
                WebViewStandardEventPropertiesConverter.convertToAddPaymentInfoProperties(arguments.get("properties"))
            );
        } catch (WebViewStandardEventPropertiesConverter.ConvertException e) {
            Logger.warn("Didn't track standard event: " + e.getMessage());
        }
    }

    private void trackPurchase(JSONObject arguments) throws JSONException {
        if (!OptInManager.isOptedIn()) {
            Logger.info("Ignore calling trackPurchase method via WebView: end user opted out.");
            return;
        }
        try {

            // Java evaluates these arguments left to right: contentId from the top level, then
            // value and currency looked up inside properties, then the full properties conversion.
            // A ConvertException from any of them stops the call, so no purchase is tracked.
            // Example input: {"contentId":"c1","properties":{"value":9.5,"currency":"JPY"}}.
            EventTracker.trackPurchase(
                WebViewStandardEventPropertiesConverter.getStringProperty(arguments, "contentId"),
                WebViewStandardEventPropertiesConverter.getDoubleProperty(arguments.get("properties"), "value"),
                WebViewStandardEventPropertiesConverter.getStringProperty(arguments.get("properties"), "currency"),
                WebViewStandardEventPropertiesConverter.convertToPurchaseProperties(arguments.get("properties"))
            );
        } catch (WebViewStandardEventPropertiesConverter.ConvertException e) {
            Logger.warn("Didn't track standard event: " + e.getMessage());
        }
    }

    private void trackShare(JSONObject arguments) throws JSONException {
        if (!OptInManager.isOptedIn()) {
            Logger.info("Ignore calling trackShare method via WebView: end user opted out.");
            return;
        }
        try {

            EventTracker.trackShare(
                WebViewStandardEventPropertiesConverter.convertToShareProperties(arguments.get("properties"))
            );
        } catch (WebViewStandardEventPropertiesConverter.ConvertException e) {
            Logger.warn("Didn't track standard event: " + e.getMessage());
        }
    }

    private void trackLead(JSONObject arguments) throws JSONException {
        if (!OptInManager.isOptedIn()) {
            Logger.info("Ignore calling trackLead method via WebView: end user opted out.");
            return;
        }
        try {

            EventTracker.trackLead(
                WebViewStandardEventPropertiesConverter.convertToLeadProperties(arguments.get("properties"))
            );
        } catch (WebViewStandardEventPropertiesConverter.ConvertException e) {
            Logger.warn("Didn't track standard event: " + e.getMessage());
        }
    }

    private void trackCompleteRegistration(JSONObject arguments) throws JSONException {
        if (!OptInManager.isOptedIn()) {
            Logger.info("Ignore calling trackCompleteRegistration method via WebView: end user opted out.");
            return;
        }
        try {

            EventTracker.trackCompleteRegistration(
                WebViewStandardEventPropertiesConverter.convertToCompleteRegistrationProperties(arguments.get("properties"))
            );
        } catch (WebViewStandardEventPropertiesConverter.ConvertException e) {
            Logger.warn("Didn't track standard event: " + e.getMessage());
        }
    }

    /**
     * Each override from here forwards unchanged to the delegate when present and otherwise to the
     * base class; WebViewClient callbacks this class does not override reach only the base class,
     * never the delegate.
     */
    @Override public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        if (delegate == null) {
            super.doUpdateVisitedHistory(view, url, isReload);
        } else {
            delegate.doUpdateVisitedHistory(view, url, isReload);
        }
    }

    @Override public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        if (delegate == null) {
            super.onFormResubmission(view, dontResend, resend);
        } else {
            delegate.onFormResubmission(view, dontResend, resend);
        }
    }

    @Override public void onLoadResource(WebView view, String url) {
        if (delegate == null) {
            super.onLoadResource(view, url);
        } else {
            delegate.onLoadResource(view, url);
        }
    }

    /**
     * NewApi is suppressed because this callback and the others marked the same way exist only on
     * newer platform levels, where the WebView calls them.
     */
    @SuppressLint("NewApi")
    @Override public void onPageCommitVisible(WebView view, String url) {
        if (delegate == null) {
            super.onPageCommitVisible(view, url);
        } else {
            delegate.onPageCommitVisible(view, url);
        }
    }

    @Override public void onPageFinished(WebView view, String url) {
        if (delegate == null) {
            super.onPageFinished(view, url);
        } else {
            delegate.onPageFinished(view, url);
        }
    }

    @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (delegate == null) {
            super.onPageStarted(view, url, favicon);
        } else {
            delegate.onPageStarted(view, url, favicon);
        }
    }

    @SuppressLint("NewApi")
    @Override public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
        if (delegate == null) {
            super.onReceivedClientCertRequest(view, request);
        } else {
            delegate.onReceivedClientCertRequest(view, request);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description,
            String failingUrl) {
        if (delegate == null) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        } else {
            delegate.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request,
            WebResourceError error) {
        if (delegate == null) {
            super.onReceivedError(view, request, error);
        } else {
            delegate.onReceivedError(view, request, error);
        }
    }

    @Override public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler,
            String host, String realm) {
        if (delegate == null) {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        } else {
            delegate.onReceivedHttpAuthRequest(view, handler, host, realm);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request,
            WebResourceResponse errorResponse) {
        if (delegate == null) {
            super.onReceivedHttpError(view, request, errorResponse);
        } else {
            delegate.onReceivedHttpError(view, request, errorResponse);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onReceivedLoginRequest(WebView view, String realm, String account,
            String args) {
        if (delegate == null) {
            super.onReceivedLoginRequest(view, realm, account, args);
        } else {
            delegate.onReceivedLoginRequest(view, realm, account, args);
        }
    }

    /**
     * The delegate decides whether to proceed or cancel on a certificate error; without one, the
     * base class cancels the load.
     */
    @Override public void onReceivedSslError(WebView view, SslErrorHandler handler,
            SslError error) {
        if (delegate == null) {
            super.onReceivedSslError(view, handler, error);
        } else {
            delegate.onReceivedSslError(view, handler, error);
        }
    }

    @Override public void onScaleChanged(WebView view, float oldScale, float newScale) {
        if (delegate == null) {
            super.onScaleChanged(view, oldScale, newScale);
        } else {
            delegate.onScaleChanged(view, oldScale, newScale);
        }
    }

    @Override public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
        if (delegate == null) {
            super.onTooManyRedirects(view, cancelMsg, continueMsg);
        } else {
            delegate.onTooManyRedirects(view, cancelMsg, continueMsg);
        }
    }

    @Override public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
        if (delegate == null) {
            super.onUnhandledKeyEvent(view, event);
        } else {
            delegate.onUnhandledKeyEvent(view, event);
        }
    }

    /**
     * Request interception is forwarded as well, so a delegate can still serve its own responses;
     * repro URLs are caught only at navigation time, not here.
     */
    @SuppressLint("NewApi")
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view,
            WebResourceRequest request) {
        if (delegate == null) {
            return super.shouldInterceptRequest(view, request);
        } else {
            return delegate.shouldInterceptRequest(view, request);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view,
             String url) {
        if (delegate == null) {
            return super.shouldInterceptRequest(view, url);
        } else {
            return delegate.shouldInterceptRequest(view, url);
        }
    }

    /**
     * Returning true tells the WebView the navigation was handled, so a repro URL is never loaded.
     * The String overload below applies the same check for platforms that call that form.
     */
    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri uri = request.getUrl();
        if (isReproUri(uri)) {
            dispatch(view, uri.getHost(), uri.getQueryParameter("data"));
            return true;
        }

        // Other URLs get the delegate's decision, or the base default, which lets the WebView load
        // them itself.
        if (delegate == null) {
            return super.shouldOverrideUrlLoading(view, request);
        } else {
            return delegate.shouldOverrideUrlLoading(view, request);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Uri.parse is lenient and builds a URI from any string; its scheme then decides the
        // routing exactly as in the request-based overload.
        Uri uri = Uri.parse(url);
        if (isReproUri(uri)) {
            dispatch(view, uri.getHost(), uri.getQueryParameter("data"));
            return true;
        }

        if (delegate == null) {
            return super.shouldOverrideUrlLoading(view, url);
        } else {
            return delegate.shouldOverrideUrlLoading(view, url);
        }
    }
    /**
     * Key events are likewise left to the delegate or the base class, since only URL loading is
     * intercepted.
     */
    @Override public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        if (delegate == null) {
            return super.shouldOverrideKeyEvent(view, event);
        } else {
            return delegate.shouldOverrideKeyEvent(view, event);
        }
    }
}
