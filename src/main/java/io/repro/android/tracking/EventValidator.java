/*
 * Checks one event's name and property maps before tracking, and keeps the reason for the first
 * failure. A caller builds it with the name and both maps, sets required names for a standard
 * event if needed, calls one validate method, and reads getErrorMessage when that returns false.
 */
package io.repro.android.tracking;

import io.repro.android.ReproUtils;

import java.util.Arrays;
import java.util.Map;

/**
 * Checks an event before it is tracked: a custom event needs a name outside the SDK's own prefix,
 * a standard event its required properties, and every property a non-empty key and a finite
 * number where it is a number.
 */
public final class EventValidator {
    private static final String RESERVED_PREFIX = "___repro___";

    private final String eventName;
    private final Map<String, Object> properties;
    private final Map<String, Object> extras;
    /**
     * Empty by default, so validateStandardEvent checks only the maps until names are set.
     */
    private String[] requiredPropertyNames = new String[0];
    private String errorMessage;

    public EventValidator(String eventName, Map<String, Object> properties, Map<String, Object> extras) {
        this.eventName = eventName;
        this.properties = properties;
        this.extras = extras;
    }

    /**
     * Replaces earlier names rather than adding to them.
     */
    public void setRequiredPropertyName(String... names) {
        requiredPropertyNames = names;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public boolean validateCustomEvent() {
        if (eventName == null || eventName.isEmpty()) {
            return fail("Event name must not be null or empty.");
        }
        if (eventName.startsWith(RESERVED_PREFIX)) {
            return fail("Event name must not start with \"" + RESERVED_PREFIX + "\": " + eventName);
        }
        // properties are checked before extras, and the first failure stops all checks.
        return validateProperties(properties) && validateProperties(extras);
    }

    public boolean validateStandardEvent() {
        for (String name : requiredPropertyNames) {
            // A null map fails on the first required name, and a key whose value is null counts as
            // missing. Only the first missing name is reported: with "value" and "currency"
            // required and only value set, the message names "currency".
            if (properties == null || properties.get(name) == null) {
                return fail("Didn't track " + eventName + ": " + Arrays.toString(requiredPropertyNames) + " are required, \"" + name + "\" is missing.");
            }
        }
        return validateProperties(properties) && validateProperties(extras);
    }

    private boolean validateProperties(Map<String, Object> map) {
        if (map == null) {
            return true;
        }
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            if (entry.getKey() == null || entry.getKey().isEmpty()) {
                return fail("Didn't track " + eventName + ": a property key is null or empty.");
            }
            Object value = entry.getValue();
            // Only Number values are checked, so strings and other types pass; a number that fails
            // the finite check, such as NaN, rejects the event, while 3 or 2.5 pass.
            if (value instanceof Number && !ReproUtils.isValidDouble(ReproUtils.toDouble(value))) {
                return fail("Didn't track " + eventName + ": property \"" + entry.getKey() + "\" is not a finite number.");
            }
        }
        return true;
    }

    /**
     * It always returns false, so each check can end with return fail(...); a later failure
     * overwrites the earlier message.
     */
    private boolean fail(String message) {
        errorMessage = message;
        return false;
    }
}
