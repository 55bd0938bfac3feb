/*
 * Keeps a subclass's standard keys, a map of the values set under them, and a separate extras map.
 * The package-private set and get let the converter fill an instance, and the typed getters read
 * it back. clone copies both maps, so a copy can change without touching the original.
 */
package io.repro.android.tracking;

import java.util.HashMap;
import java.util.Map;

/**
 * The properties of a standard event: the values set under the event's standard keys, and the
 * extras (other keys) given with them.
 */
public abstract class StandardEventProperties implements Cloneable {
    private final String[] standardKeys;
    private HashMap<String, Object> values = new HashMap<>();
    private Map<String, Object> extras;

    StandardEventProperties(String... standardKeys) {
        this.standardKeys = standardKeys;
    }

    public String[] getStandardKeys() {
        return standardKeys;
    }

    public Map<String, Object> getExtras() {
        return extras;
    }

    void setExtras(Map<String, Object> extras) {
        this.extras = extras;
    }

    /**
     * True even when the key was set to null, unlike a null check on get.
     */
    boolean isSet(String key) {
        return values.containsKey(key);
    }

    Object get(String key) {
        return values.get(key);
    }

    void set(String key, Object value) {
        values.put(key, value);
    }

    // The getters of the keys that several standard events share.
    public boolean isValueSet() {
        return isSet("value");
    }

    public double getValue() {
        // Unboxes the stored Double, so calling it while value is unset throws
        // NullPointerException; check isValueSet first.
        return (Double) get("value");
    }

    public boolean isCurrencySet() {
        return isSet("currency");
    }

    public String getCurrency() {
        return (String) get("currency");
    }

    public boolean isContentNameSet() {
        return isSet("content_name");
    }

    public String getContentName() {
        return (String) get("content_name");
    }

    public boolean isContentCategorySet() {
        return isSet("content_category");
    }

    public String getContentCategory() {
        return (String) get("content_category");
    }

    public boolean isContentIdSet() {
        return isSet("content_id");
    }

    public String getContentId() {
        return (String) get("content_id");
    }

    @Override
    @SuppressWarnings("unchecked")
    public StandardEventProperties clone() {
        try {
            StandardEventProperties copy = (StandardEventProperties) super.clone();
            // Copies the values map, since super.clone alone would leave original and copy sharing
            // it.
            copy.values = (HashMap<String, Object>) values.clone();
            copy.extras = extras != null ? new HashMap<>(extras) : null;
            return copy;
        } catch (CloneNotSupportedException e) {
            // Cannot happen, because the class implements Cloneable.
            throw new AssertionError(e);
        }
    }
}
