package io.repro.android.tracking;

/**
 * Properties of the standard event that EventTracker tracks from them.
 */
public final class CompleteRegistrationProperties extends StandardEventProperties {

    public CompleteRegistrationProperties() {
        super("value", "currency", "content_name", "status");
    }

    public boolean isValueSet() {
        return isSet("value");
    }

    public double getValue() {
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

    public boolean isStatusSet() {
        return isSet("status");
    }

    public String getStatus() {
        return (String) get("status");
    }

    @Override
    public CompleteRegistrationProperties clone() {
        return (CompleteRegistrationProperties) super.clone();
    }
}
