/*
 * Holds one tracked event and turns it into JSON for storage. Instances come only from the nested
 * Builder. Its build() fills a missing timestamp with the current time and a missing properties
 * map with an empty one, so a built event has non-null properties. toJson() collects name and
 * tracked_at, and adds properties, extras and metadata only when present. Properties pass through
 * toJsonObject so that null values survive as JSON null. createForegroundEvent() returns a
 * ready-made internal event of the came-to-foreground type.
 */
package io.repro.android.message.event;

import io.repro.android.Logger;
import io.repro.android.ReproUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BasicEvent implements Event {

    private Event.EventType type;
    private String name;
    private String trackedAt;
    private int occurrence;

    /**
     * Builder.build() sets this to an empty HashMap when it was left unset. The triggers depend on
     * that, because they call get on getProperties() without a null check.
     */
    private Map<String, Object> properties;
    private Map<String, Object> extras;
    /**
     * Written to the JSON under "metadata" exactly as given. No getter of Event exposes it.
     */
    private JSONObject metadata;


    /**
     * Private so that instances come only from Builder, which is where the defaults for trackedAt
     * and properties are applied.
     */
    private BasicEvent() {
    }

    @Override
    public Event.EventType getType() {
        return type;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getTrackedAt() {
        return trackedAt;
    }

    @Override
    public int getOccurrence() {
        return occurrence;
    }

    @Override
    public Map<String, Object> getProperties() {
        return properties;
    }

    @Override
    public Map<String, Object> getExtras() {
        return extras;
    }


    /**
     * Calls type.name() and properties.toString(), so the event must have a type set and must have
     * passed through build(). Otherwise this throws NullPointerException.
     */
    @Override
    public String toString() {
        return String.format(Locale.US,
                "Type: '%s', Name: '%s', Timestamp: '%s', Properties: %s",
                type.name(), name, trackedAt, properties.toString());
    }


    @Override
    public JSONObject toJson() {
        // A plain map is filled first and wrapped at the end. Sections that are absent are left
        // out entirely rather than written as null.
        Map<String, Object> jsonMap = new HashMap<>();

        jsonMap.put("name", name);
        jsonMap.put("tracked_at", trackedAt);

        /* If failed to convert(toJsonObject() returned null) properties don't included in jsonObject */
        if (properties != null) {
            JSONObject propertiesObject = toJsonObject(properties);
            if (propertiesObject != null) {
                jsonMap.put("properties", propertiesObject);
            }
        }

        // Empty extras are omitted as well as null ones, so "extras" appears only when it has at
        // least one entry.
        if (extras!=null && extras.size()>0) {
            jsonMap.put("extras", extras);
        }

        if (metadata != null) {
            jsonMap.put("metadata", metadata);
        }

        return new JSONObject(jsonMap);
    }


    /**
     * Copies each entry into a new JSONObject. If any single put throws, for example for a
     * non-finite Double, the whole result is null rather than a partial object.
     */
    private static JSONObject toJsonObject(Map<String, Object> map) {
        JSONObject jsonObject = new JSONObject();

        for (Map.Entry<String, Object> mapEntry : map.entrySet()) {
            Object value = mapEntry.getValue();

            try {
                /* JSONObject.NULL is used for a null map value,
                    because JSONObject.put drops the key when given null. */
                jsonObject.put(mapEntry.getKey(), (value == null) ? JSONObject.NULL : value);
            } catch (JSONException e) {
                Logger.error("Event: Failed to convert Map to JSON object.");
                return null;
            }
        }

        return jsonObject;
    }


    /**
     * Each with* method writes straight into the one BasicEvent held here and returns the builder
     * for chaining. build() hands out that same instance, so calling with* after build() changes
     * the event already returned.
     */
    public static class Builder {
        private BasicEvent event;

        public Builder() {
            event = new BasicEvent();
        }

        /**
         * build() gives this no default, so it stays 0 unless set. EventOccurrenceTrigger compares
         * its limit against this value.
         */
        public Builder withOccurrence(int occurrence) {
            event.occurrence = occurrence;
            return this;
        }

        public Builder withType(Event.EventType type) {
            event.type = type;
            return this;
        }

        public Builder withName(String eventName) {
            event.name = eventName;
            return this;
        }

        /**
         * Stores the date already formatted as an ISO string. EventFileUtil later compacts that
         * string to name the event's file.
         */
        public Builder withTrackedAt(Date trackedAt) {
            event.trackedAt = ReproUtils.formatIsoDate(trackedAt);
            return this;
        }


        public Builder withProperties(Map<String, Object> properties) {
            event.properties = properties;
            return this;
        }

        public Builder withMetadata(JSONObject metadata) {
            event.metadata = metadata;
            return this;
        }

        public Builder withExtras(Map<String, Object> extras) {
            event.extras = extras;
            return this;
        }

        /**
         * Defaults are applied here rather than in the constructor, so values set through
         * withTrackedAt or withProperties are kept. Name, type, extras and metadata get no
         * default.
         */
        public BasicEvent build() {
            if (event.trackedAt == null) {
                event.trackedAt = ReproUtils.formatIsoDate(new Date());
            }
            if (event.properties == null) {
                event.properties = new HashMap<>();
            }

            return event;
        }

    }

    /**
     * No properties are given, so build() supplies an empty map and occurrence stays 0.
     */
    public static Event createForegroundEvent() {
        return (new Builder())
                .withName("___repro___app_launch_and_web_session_start")
                .withType(EventType.EventTypeInternalAppCameToForeground)
                .withTrackedAt(new Date())
                .build();
    }
}
