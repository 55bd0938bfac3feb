package io.repro.android.tracking;

/**
 * A number argument of a standard event, which may be left unset.
 */
public final class DoubleProperty {
    private final boolean set;
    private final double value;

    DoubleProperty(boolean set, double value) {
        this.set = set;
        this.value = value;
    }

    public boolean isSet() {
        return set;
    }

    public double getValue() {
        return value;
    }
}
