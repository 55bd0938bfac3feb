package io.repro.android.tracking;

/**
 * Properties of the standard event that EventTracker tracks from them.
 */
public final class LeadProperties extends StandardEventProperties {

    public LeadProperties() {
        super("value", "currency", "content_name", "content_category");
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

    public boolean isContentCategorySet() {
        return isSet("content_category");
    }

    public String getContentCategory() {
        return (String) get("content_category");
    }

    @Override
    public LeadProperties clone() {
        return (LeadProperties) super.clone();
    }
}
