package io.repro.android.tracking;

/**
 * A string argument of a standard event, which may be left unset.
 */
public final class StringProperty {
    private final boolean set;
    private final String value;

    StringProperty(boolean set, String value) {
        this.set = set;
        this.value = value;
    }

    public boolean isSet() {
        return set;
    }

    public String getValue() {
        return value;
    }
}
