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

    boolean isSet(String key) {
        return values.containsKey(key);
    }

    Object get(String key) {
        return values.get(key);
    }

    void set(String key, Object value) {
        values.put(key, value);
    }

    @Override
    @SuppressWarnings("unchecked")
    public StandardEventProperties clone() {
        try {
            StandardEventProperties copy = (StandardEventProperties) super.clone();
            copy.values = (HashMap<String, Object>) values.clone();
            copy.extras = extras != null ? new HashMap<>(extras) : null;
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
