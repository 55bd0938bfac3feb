/*
 * Turns SDK tracking calls into BasicEvent objects and routes each one to storage and to in-app
 * messaging. Standard-event methods collect only the properties marked as set, strip extras that
 * clash with standard keys, validate the result with EventValidator and pass it to
 * dispatchEventFull. Custom events have their names trimmed and are validated the same way, while
 * most internal events skip validation. dispatchEventFull stamps the time and occurrence count,
 * then either writes the event into the current session directory and restarts an idle chunk
 * uploader, or buffers it in pendingEvents when no session directory exists. flushPendingEvents
 * later writes that buffer out, and every dispatched event is also handed to
 * Mediator.showInAppMessage.
 */
package io.repro.android;

import android.content.Context;

import io.repro.android.eventchunk.EventChunkUploader;
import io.repro.android.eventchunk.EventChunkUploaderList;
import io.repro.android.util.EventNameSanitizer;
import io.repro.android.message.event.BasicEvent;
import io.repro.android.message.event.Event;
import io.repro.android.message.event.EventCounter;
import io.repro.android.message.event.EventFileUtil;
import io.repro.android.tracking.AddPaymentInfoProperties;
import io.repro.android.tracking.AddToCartProperties;
import io.repro.android.tracking.AddToWishlistProperties;
import io.repro.android.tracking.CompleteRegistrationProperties;
import io.repro.android.tracking.DoubleProperty;
import io.repro.android.tracking.EventValidator;
import io.repro.android.tracking.InitiateCheckoutProperties;
import io.repro.android.tracking.LeadProperties;
import io.repro.android.tracking.PurchaseProperties;
import io.repro.android.tracking.SearchProperties;
import io.repro.android.tracking.ShareProperties;
import io.repro.android.tracking.StandardEventProperties;
import io.repro.android.tracking.StringProperty;
import io.repro.android.tracking.ViewContentProperties;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handle event tracking
 */
@SuppressWarnings("ConstantConditions")
public final class EventTracker {
    /**
     * Holds events tracked while Session has no directory. The shown methods that read or change
     * it are synchronized on the class, and it is emptied by flushPendingEvents,
     * clearPendingEvents and trackMoveToBackground.
     */
    static List<BasicEvent> pendingEvents = new ArrayList<>();

    /**
     * Builds the properties for move_to_foreground: a single push_enabled flag read from
     * PushNotifier with the application context. The double-brace form creates an anonymous
     * HashMap subclass holding that one entry.
     */
    private static Map<String, Object> buildPushStatusProperties() {
        final Context context = ReproUtils.getApplication();
        return new HashMap<String, Object>(){{

            put("push_enabled", Boolean.valueOf(PushNotifier.areNotificationsEnabled2(context)));
        }};
    }

    public static synchronized void clearPendingEvents() {
        pendingEvents.clear();
    }

    /**
     * Returns a new map of the extras whose keys are not among props.getStandardKeys(), and logs
     * each dropped key so callers use the dedicated property instead. For example, with standard
     * keys value and currency and extras {value=1, color=red}, only color=red is returned. Null
     * extras yield an empty map, so standard events always pass a non-null extras map to
     * dispatchEventFull.
     */
    private static Map<String, Object> filterExtras(StandardEventProperties props) {
        List<String> standardKeys = Arrays.asList(props.getStandardKeys());
        Map<String, Object> extras = props.getExtras();
        Map<String, Object> filtered = new HashMap<>();

        if (extras != null) {
            for (Map.Entry<String, Object> entry : extras.entrySet()) {
                if (standardKeys.contains(entry.getKey())) {
                    Logger.info(
                            "Ignore \"" + entry.getKey() + "\" key in extras property: "
                                    + "Use \"" + entry.getKey() + "\" property of "
                                    + "\"" + props.getClass().getSimpleName() + "\"."
                    );
                }
                else {
                    filtered.put(entry.getKey(), entry.getValue());
                }
            }
        }

        return filtered;
    }

    /**
     * Track open_push_notification internal event.
     */
    public static void trackPushNotificationOpened(String repro) {
        // A null trackedAt makes dispatchEventFull stamp the current time.
        trackPushNotificationOpenedAt(repro, null);
    }

    /**
     * Copies a map into a JSONObject, used only for the debug log. The map must not be null
     * because its entry set is iterated directly.
     */
    private static JSONObject toJsonObject(Map<String, Object> map) {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            Object value = e.getValue();

            try {
                // Null values become JSONObject.NULL so the key still appears in the output
                // instead of being removed by put.
                json.put(e.getKey(), value != null ? value : JSONObject.NULL);
            }
            catch (JSONException ex) {
                // entries that cannot be stored are skipped
            }
        }

        return json;
    }

    /**
     * Track get_remote_config
     *
     * @param properties properties belongs to the event
     */
    public static void trackRemoteConfigActivated(Map<String, Object> properties) {
        // Validated with standard-event rules and no extras, but recorded with the internal
        // remote-config type. On failure nothing is dispatched and only the validator message is
        // logged.
        EventValidator validator = new EventValidator("___repro___get_remote_config", properties, null);
        if (validator.validateStandardEvent()) {
            dispatchEvent(Event.EventType.EventTypeInternalRemoteConfigActivated, "___repro___get_remote_config", properties);
        }
        else {
            Logger.error(validator.getErrorMessage());
        }
    }

    /**
     * Shortcut for events with no metadata or extras, tracked at the current time. The nested
     * synchronized call re-enters the same class lock.
     */
    private static synchronized void dispatchEvent(Event.EventType eventType, String eventName, Map<String, Object> properties) {
        dispatchEventFull(eventType, eventName, properties, null, null, null);
    }

    /**
     * Builds the event, logs it, and then stores or buffers it. Holding the class lock keeps one
     * event's counter increment, file write and pendingEvents update from interleaving with
     * another dispatch or with a flush.
     */
    private static synchronized void dispatchEventFull(Event.EventType eventType, String eventName, Map<String, Object> properties, JSONObject metadata, Map<String, Object> extras, Date trackedAt) {
        // Callers pass null to mean now; only trackPushNotificationOpenedAt can supply its own
        // date.
        if (trackedAt == null) {
            trackedAt = new Date();
        }
        // The occurrence comes from EventCounter.increment(eventName), so the per-name counter
        // advances once per dispatched event, before it is decided whether the event is written or
        // buffered.
        BasicEvent event = new BasicEvent.Builder().withName(eventName)
                .withType(eventType).withProperties(properties).withExtras(extras)
                .withMetadata(metadata).withTrackedAt(trackedAt)
                .withOccurrence(EventCounter.increment(eventName)).build();
        Logger.error(event.toJson());

        // properties is iterated here, so every caller must pass a map; the custom-event methods
        // substitute an empty map for null for this reason.
        JSONObject pObj = toJsonObject(properties);

        try {
            JSONObject ePropObj = extras != null ? toJsonObject(extras) : null;
            // Names with the ___repro___ prefix are logged as standard, and the anchored
            // replaceFirst removes the prefix, so ___repro___lead is logged as "Track standard
            // event name=lead". Internal names such as ___repro___first_launch are also logged as
            // standard; any other name is logged as custom.
            String prefix = eventName.startsWith("___repro___") ? "standard" : "custom";
            Logger.debug(
                    "Track " + prefix + " event name=" + eventName.replaceFirst("^___repro___", "")
                            + (pObj != null ? " properties=" + pObj.toString(4) : "")
                            + (ePropObj != null ? " extras=" + ePropObj.toString(4) : "")
            );
        }
        catch (JSONException e) {
            // No tracking errors if you fail to create the debug log.
        }

        // With a session directory, the event goes straight to a file and a stalled chunk upload
        // for that directory is restarted. Without one, it waits in pendingEvents for
        // flushPendingEvents.
        if (Session.getSessionDir() != null) {
            EventFileUtil.writeEventFile(event, Session.getSessionDir());
            resumeInterruptedChunkUpload();
        }
        else {
            pendingEvents.add(event);
        }
        // Runs in both branches, so in-app message triggers see the event whether or not it has
        // been written to a file yet.
        Mediator.showInAppMessage(event);
    }

    /**
     * Track add_payment_info standard event.
     */
    public static void trackAddPaymentInfo(AddPaymentInfoProperties props) {
        // A null argument is replaced by an empty properties object, so the isXSet checks below
        // need no null guard. Otherwise the rest of the method works on the object returned by
        // clone().
        if (props == null)  {
            props = new AddPaymentInfoProperties();
        }
        else {
            props = props.clone();
        }

        // Only fields marked as set become keys, so an unset field is absent rather than stored as
        // null. Every standard-event method below builds its map the same way.
        Map<String, Object> eventProperties = new HashMap<>();
        if(props.isValueSet()) {
            eventProperties.put("value", props.getValue());
        }
        if(props.isCurrencySet()) {
            eventProperties.put("currency", props.getCurrency());
        }
        if(props.isContentCategorySet()) {
            eventProperties.put("content_category", props.getContentCategory());
        }
        if(props.isContentIdSet()) {
            eventProperties.put("content_id", props.getContentId());
        }

        // Extras are filtered before validation, so the validator and the stored event see the
        // same map. A failed validation logs the message and drops the event.
        Map<String, Object> extras = filterExtras(props);
        EventValidator validator = new EventValidator("___repro___add_payment_info", eventProperties, extras);
        if (validator.validateStandardEvent()) {
            dispatchEventFull(Event.EventType.EventTypeStandard, "___repro___add_payment_info", eventProperties, null, extras, null);
        }
        else {
            Logger.error(validator.getErrorMessage());
        }
    }

    /**
     * Track add_to_wishlist standard event.
     */
    public static void trackAddToWishlist(AddToWishlistProperties props) {
        if (props == null)  {
            props = new AddToWishlistProperties();
        }
        else {
            props = props.clone();
        }

        // Besides the add_payment_info keys, this event also carries content_name.
        Map<String, Object> eventProperties = new HashMap<>();
        if(props.isValueSet()) {
            eventProperties.put("value", props.getValue());
        }
        if(props.isCurrencySet()) {
            eventProperties.put("currency", props.getCurrency());
        }
        if(props.isContentNameSet()) {
            eventProperties.put("content_name", props.getContentName());
        }
        if(props.isContentCategorySet()) {
            eventProperties.put("content_category", props.getContentCategory());
        }
        if(props.isContentIdSet()) {
            eventProperties.put("content_id", props.getContentId());
        }

        Map<String, Object> extras = filterExtras(props);
        EventValidator validator = new EventValidator("___repro___add_to_wishlist", eventProperties, extras);
        if (validator.validateStandardEvent()) {
            dispatchEventFull(Event.EventType.EventTypeStandard, "___repro___add_to_wishlist", eventProperties, null, extras, null);
        }
        else {
            Logger.error(validator.getErrorMessage());
        }
    }


    /**
     * Track complete_registration standard event.
     */
    public static void trackCompleteRegistration(CompleteRegistrationProperties props) {
        if (props == null)  {
            props = new CompleteRegistrationProperties();
        }
        else {
            props = props.clone();
        }

        // Carries status instead of content_category and content_id.
        Map<String, Object> eventProperties = new HashMap<>();
        if(props.isValueSet()) {
            eventProperties.put("value", props.getValue());
        }
        if(props.isCurrencySet()) {
            eventProperties.put("currency", props.getCurrency());
        }
        if(props.isContentNameSet()) {
            eventProperties.put("content_name", props.getContentName());
        }
        if(props.isStatusSet()) {
            eventProperties.put("status", props.getStatus());
        }

        Map<String, Object> extras = filterExtras(props);
        EventValidator validator = new EventValidator("___repro___complete_registration", eventProperties, extras);
        if (validator.validateStandardEvent()) {
            dispatchEventFull(Event.EventType.EventTypeStandard, "___repro___complete_registration", eventProperties, null, extras, null);
        }
        else {
            Logger.error(validator.getErrorMessage());
        }
    }

    /**
     * Track initiate_checkout standard event.
     */
    public static void trackInitiateCheckout(InitiateCheckoutProperties props) {
        if (props == null)  {
            props = new InitiateCheckoutProperties();
        }
        else {
            props = props.clone();
        }

        Map<String, Object> eventProperties = new HashMap<>();
        if(props.isValueSet()) {
            eventProperties.put("value", props.getValue());
        }
        if(props.isCurrencySet()) {
            eventProperties.put("currency", props.getCurrency());
        }
        if(props.isContentNameSet()) {
            eventProperties.put("content_name", props.getContentName());
        }
        if(props.isContentCategorySet()) {
            eventProperties.put("content_category", props.getContentCategory());
        }
        if(props.isContentIdSet()) {
            eventProperties.put("content_id", props.getContentId());
        }
        // num_items is added here and in trackPurchase only.
        if(props.isNumItemsSet()) {
            eventProperties.put("num_items", props.getNumItems());
        }

        Map<String, Object> extras = filterExtras(props);
        EventValidator validator = new EventValidator("___repro___initiate_checkout", eventProperties, extras);
        if (validator.validateStandardEvent()) {
            dispatchEventFull(Event.EventType.EventTypeStandard, "___repro___initiate_checkout", eventProperties, null, extras, null);
        }
        else {
            Logger.error(validator.getErrorMessage());
        }
    }

    /**
     * Track lead standard event.
     */
    public static void trackLead(LeadProperties props) {
        if (props == null)  {
            props = new LeadProperties();
        }
        else {
            props = props.clone();
        }

        // This event produces no content_id key.
        Map<String, Object> eventProperties = new HashMap<>();
        if(props.isValueSet()) {
            eventProperties.put("value", props.getValue());
        }
        if(props.isCurrencySet()) {
            eventProperties.put("currency", props.getCurrency());
        }
        if(props.isContentNameSet()) {
            eventProperties.put("content_name", props.getContentName());
        }
        if(props.isContentCategorySet()) {
            eventProperties.put("content_category", props.getContentCategory());
        }

        Map<String, Object> extras = filterExtras(props);
        EventValidator validator = new EventValidator("___repro___lead", eventProperties, extras);
        if (validator.validateStandardEvent()) {
            dispatchEventFull(Event.EventType.EventTypeStandard, "___repro___lead", eventProperties, null, extras, null);
        }
        else {
            Logger.error(validator.getErrorMessage());
        }
    }

    /**
     * Track search standard event.
     */
    public static void trackSearch(SearchProperties props) {
        if (props == null)  {
            props = new SearchProperties();
        }
        else {
            props = props.clone();
        }

        Map<String, Object> eventProperties = new HashMap<>();
        if(props.isValueSet()) {
            eventProperties.put("value", props.getValue());
        }
        if(props.isCurrencySet()) {
            eventProperties.put("currency", props.getCurrency());
        }
        if(props.isContentCategorySet()) {
            eventProperties.put("content_category", props.getContentCategory());
        }
        if(props.isContentIdSet()) {
            eventProperties.put("content_id", props.getContentId());
        }
        // search_string is included only when the caller marked it as set.
        if(props.isSearchStringSet()) {
            eventProperties.put("search_string", props.getSearchString());
        }

        Map<String, Object> extras = filterExtras(props);
        EventValidator validator = new EventValidator("___repro___search", eventProperties, extras);
        if (validator.validateStandardEvent()) {
            dispatchEventFull(Event.EventType.EventTypeStandard, "___repro___search", eventProperties, null, extras, null);
        }
        else {
            Logger.error(validator.getErrorMessage());
        }
    }

    /**
     * Track share standard event.
     */
    public static void trackShare(ShareProperties props) {
        if (props == null)  {
            props = new ShareProperties();
        }
        else {
            props = props.clone();
        }

        // This event has no value or currency keys; service_name appears in no other event here.
        Map<String, Object> eventProperties = new HashMap<>();
        if(props.isContentCategorySet()) {
            eventProperties.put("content_category", props.getContentCategory());
        }
        if(props.isContentNameSet()) {
            eventProperties.put("content_name", props.getContentName());
        }
        if(props.isContentIdSet()) {
            eventProperties.put("content_id", props.getContentId());
        }
        if(props.isServiceNameSet()) {
            eventProperties.put("service_name", props.getServiceName());
        }

        Map<String, Object> extras = filterExtras(props);
        EventValidator validator = new EventValidator("___repro___share", eventProperties, extras);
        if (validator.validateStandardEvent()) {
            dispatchEventFull(Event.EventType.EventTypeStandard, "___repro___share", eventProperties, null, extras, null);
        }
        else {
            Logger.error(validator.getErrorMessage());
        }
    }

    /**
     * Track add_to_cart standard event.
     *
     * @param contentId ID of the product being added
     * @param props optional AddToCartProperties object
     */
    public static void trackAddToCart(StringProperty contentId, AddToCartProperties props) {
        if (props == null)  {
            props = new AddToCartProperties();
        }
        else {
            props = props.clone();
        }
        Map<String, Object> eventProperties = new HashMap<>();
        // content_id arrives as a separate StringProperty rather than inside props, so both a null
        // wrapper and an unset one leave the key out.
        if (contentId != null && contentId.isSet()) {
            eventProperties.put("content_id", contentId.getValue());
        }
        if(props.isValueSet()) {
            eventProperties.put("value", props.getValue());
        }
        if(props.isCurrencySet()) {
            eventProperties.put("currency", props.getCurrency());
        }
        if(props.isContentNameSet()) {
            eventProperties.put("content_name", props.getContentName());
        }
        if(props.isContentCategorySet()) {
            eventProperties.put("content_category", props.getContentCategory());
        }

        Map<String, Object> extras = filterExtras(props);
        EventValidator validator = new EventValidator("___repro___add_to_cart", eventProperties, extras);
        // content_id is registered as required, so validation can reject a call whose contentId
        // was null or unset.
        validator.setRequiredPropertyName("content_id");
        if (validator.validateStandardEvent()) {
            dispatchEventFull(Event.EventType.EventTypeStandard, "___repro___add_to_cart", eventProperties, null, extras, null);
        }
        else {
            Logger.error(validator.getErrorMessage());
        }
    }

    /**
     * Track purchase standard event.
     *
     * @param contentId ID of the product being purchased
     * @param value price of the product
     * @param currency currency code of the price
     */
    public static void trackPurchase(StringProperty contentId, DoubleProperty value, StringProperty currency, PurchaseProperties props) {
        if (props == null)  {
            props = new PurchaseProperties();
        }
        else {
            props = props.clone();
        }

        Map<String, Object> eventProperties = new HashMap<>();
        // Each of the three positional arguments is added only when it is non-null and set.
        if (contentId != null && contentId.isSet()) {
            eventProperties.put("content_id", contentId.getValue());
        }
        if (value != null && value.isSet()) {
            eventProperties.put("value", value.getValue());
        }
        if (currency != null && currency.isSet()) {
            eventProperties.put("currency", currency.getValue());
        }
        if(props.isContentNameSet()) {
            eventProperties.put("content_name", props.getContentName());
        }
        if(props.isContentCategorySet()) {
            eventProperties.put("content_category", props.getContentCategory());
        }
        if(props.isNumItemsSet()) {
            eventProperties.put("num_items", props.getNumItems());
        }

        Map<String, Object> extras = filterExtras(props);
        EventValidator validator = new EventValidator("___repro___purchase", eventProperties, extras);
        // All three positional arguments are registered as required; content_name,
        // content_category and num_items stay optional through props.
        validator.setRequiredPropertyName("content_id", "value", "currency");
        if (validator.validateStandardEvent()) {
            dispatchEventFull(Event.EventType.EventTypeStandard, "___repro___purchase", eventProperties, null, extras, null);
        }
        else {
            Logger.error(validator.getErrorMessage());
        }
    }


    /**
     * Track view_content standard event.
     *
     * @param contentId ID of the content viewed in the app
     */
    public static void trackViewContent(StringProperty contentId, ViewContentProperties props) {
        if (props == null)  {
            props = new ViewContentProperties();
        }
        else {
            props = props.clone();
        }

        Map<String, Object> eventProperties = new HashMap<>();
        if (contentId != null && contentId.isSet()) {
            eventProperties.put("content_id", contentId.getValue());
        }
        if(props.isValueSet()) {
            eventProperties.put("value", props.getValue());
        }
        if(props.isCurrencySet()) {
            eventProperties.put("currency", props.getCurrency());
        }
        if(props.isContentNameSet()) {
            eventProperties.put("content_name", props.getContentName());
        }
        if(props.isContentCategorySet()) {
            eventProperties.put("content_category", props.getContentCategory());
        }

        Map<String, Object> extras = filterExtras(props);
        EventValidator validator = new EventValidator("___repro___view_content", eventProperties, extras);
        // As with add_to_cart, content_id is the one required key and comes from the separate
        // argument.
        validator.setRequiredPropertyName("content_id");
        if (validator.validateStandardEvent()) {
            dispatchEventFull(Event.EventType.EventTypeStandard, "___repro___view_content", eventProperties, null, extras, null);
        }
        else {
            Logger.error(validator.getErrorMessage());
        }
    }

    /**
     * Dispatch custom_event without a property
     *
     * @param eventName name of the event
     */
    public static void trackCustomEvent(String eventName) {
        // The name is trimmed by EventNameSanitizer before validation, so the validated name and
        // the dispatched name are the same trimmed string.
        eventName = EventNameSanitizer.trim(eventName, EventNameSanitizer.NameType.CustomEventName);
        EventValidator validator = new EventValidator(eventName, null, null);
        if (validator.validateCustomEvent()) {
            // An empty map is passed rather than null because dispatchEventFull iterates the
            // properties map.
            dispatchEvent(Event.EventType.EventTypeCustom, eventName, Collections.<String, Object>emptyMap());
        }
        else {
            Logger.error(validator.getErrorMessage());
        }
    }

    /**
     * Track open_push_notification
     *
     * @param repro repro object of incoming push message
     * @param trackedAt optional trackedAt date
     */
    public static void trackPushNotificationOpenedAt(final String repro, Date trackedAt) {
        // The only property is repro, holding the value taken from the push message, which may be
        // null. No validation is applied.
        Map<String, Object> props = new HashMap<String, Object>() {{
            put("repro", repro);
        }};
        dispatchEventFull(Event.EventType.EventTypeInternalOpenPushNotification, "___repro___open_push_notification",
                props, null, null, trackedAt);
    }

    /**
     * Dispatch custom_event with properties.
     *
     * @param eventName name of the event
     * @param properties properties belongs to the event
     */
    public static void trackCustomEventWithProperties(String eventName, Map<String, Object> properties) {
        eventName = EventNameSanitizer.trim(eventName, EventNameSanitizer.NameType.CustomEventName);
        EventValidator validator = new EventValidator(eventName, properties, null);
        if (validator.validateCustomEvent()) {
            // A null properties map is validated as given but replaced with an empty map before
            // dispatch, because dispatchEventFull iterates it.
            dispatchEvent(Event.EventType.EventTypeCustom, eventName, properties != null ? properties : Collections.<String, Object>emptyMap());
        }
        else {
            Logger.error(validator.getErrorMessage());
        }
    }

    /**
     * Dispatch custom_event with JSONObject.
     * The properties is converted to Map<String,
     * Object>, keys of that come from values of properties's keys, values of that come from Java
     * object appropriate to values of properties's values.
     *
     * @param eventName name of the event
     * @param properties JSONObject
     */
    public static void trackCustomEventWithJson(String eventName, JSONObject properties) {
        // Copies each top-level key with its raw value, so nested JSONObject, JSONArray and
        // JSONObject.NULL values reach the validator unchanged.
        Map<String, Object> propertyMap = new HashMap<>();
        if (properties != null) {
            Iterator<String> keys = properties.keys();
            // A JSONException stops the copy but keeps the keys read so far, and the event is
            // still validated and tracked with that partial map.
            try {
                while (keys.hasNext()) {
                    String key = keys.next();
                    propertyMap.put(key, properties.get(key));
                }
            }
            catch(JSONException e) {
                DebugLog.logError("Invalid property", e);
            }
        }
        // Trimming happens after the copy, and the trimmed name is the one both validated and
        // dispatched.
        eventName = EventNameSanitizer.trim(eventName, EventNameSanitizer.NameType.CustomEventName);
        EventValidator validator = new EventValidator(eventName, propertyMap, null);
        if (validator.validateCustomEvent()) {
            dispatchEvent(Event.EventType.EventTypeCustom, eventName, propertyMap);
        }
        else {
            Logger.error(validator.getErrorMessage());
        }
    }

    /**
     * Track click_in_app_message_button internal event.
     */
    public static void trackInAppMessageButtonClick(final Map<String, Object> params, final JSONObject metadata) {
        // Passes params and metadata through without validation. params goes into toJsonObject, so
        // it must be non-null.
        dispatchEventFull(Event.EventType.EventTypeInternalClickInAppMessageButton,
                "___repro___click_in_app_message_button", params, metadata, null, null);
    }

    /**
     * Track set_user_profile internal event.
     */
    public static void setUserProfile(final Map<String, Object> params, boolean direct) {
        // With direct set, the event is built without a tracked time, an occurrence or properties
        // (params go in as extras) and is only offered to Mediator. It is neither written nor
        // buffered, and the counter is not incremented. Otherwise params become the properties of
        // a normally dispatched event.
        if (direct) {
            BasicEvent event = new BasicEvent.Builder()
                    .withType(Event.EventType.EventTypeInternalSetUserProfile)
                    .withName("___repro___set_user_profile")
                    .withExtras(params)
                    .build();
            Mediator.showInAppMessage(event);
        }
        else {
            dispatchEvent(Event.EventType.EventTypeInternalSetUserProfile,
                    "___repro___set_user_profile", params);
        }
    }

    /**
     * Track show_in_app_message internal event.
     */
    public static void trackShowInAppMessage(final JSONObject metadata) {
        // Empty properties keep dispatchEventFull's iteration valid; the message details travel
        // only in metadata.
        dispatchEventFull(Event.EventType.EventTypeInternalShowInAppMessage, "___repro___show_in_app_message",
                Collections.<String, Object>emptyMap(), metadata, null, null);
    }

    /**
     * Retry event chunk uploading if the chunk uploading is interrupted
     */
    private static void resumeInterruptedChunkUpload() {
        // Called after each event file write. It does nothing when the directory is gone, when no
        // uploader is registered under the directory name, or when that uploader is already
        // running.
        File sessionDir = Session.getSessionDir();
        if (sessionDir == null || !sessionDir.exists()) {
            return;
        }

        EventChunkUploader uploader = EventChunkUploaderList.getUploader(sessionDir.getName());
        if (uploader == null || uploader.isRunning()) {
            return;
        }

        Logger.warn("EventChunkUploader: Restart event chunk upload. uploader session dir name: " + sessionDir.getName());
        uploader.startUploading();
    }

    /**
     * Dispatch first_launch
     */
    public static void trackFirstLaunch() {
        // Internal event with no properties and no validation.
        dispatchEvent(Event.EventType.EventTypeInternalFirstLaunch, "___repro___first_launch", Collections.<String, Object>emptyMap());
    }

    /**
     * Dispatch move_to_background
     */
    public static void trackMoveToBackground() {
        // The background event is dispatched first, and then pendingEvents is emptied.
        dispatchEvent(Event.EventType.EventTypeInternalMoveToBackground, "___repro___move_to_background", Collections.<String, Object>emptyMap());
        EventTracker.clearPendingEvents();
    }

    /**
     * Dispatch move_to_foreground
     */
    public static void trackMoveToForeground() {
        // push_enabled is read again on each move to foreground. After dispatch, the insight
        // config URL is set to a fresh random UUID string.
        dispatchEvent(Event.EventType.EventTypeInternalMoveToForeground, "___repro___move_to_foreground", buildPushStatusProperties());
        ReproConfig.insightConfig.setConfigUrl(UUID.randomUUID().toString());
    }

    /**
     * Must run once Session has a directory; until then it only logs and leaves the buffer
     * unchanged. Events are written in the order they were tracked, and the buffer is cleared only
     * after all writes, under the same lock as dispatchEventFull, so no new event is added
     * mid-flush.
     */
    public static synchronized void flushPendingEvents() {
        if (Session.getSessionDir() == null) {
            Logger.error("Cannot create files of temporary events without the current session directory.");
            return;
        }

        for (BasicEvent event : pendingEvents) {
            EventFileUtil.writeEventFile(event, Session.getSessionDir());
        }
        EventTracker.clearPendingEvents();
    }

}
