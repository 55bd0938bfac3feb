package io.repro.android.tracking;

/**
 * Properties of the standard event that EventTracker tracks from them.
 */
public final class AddPaymentInfoProperties extends StandardEventProperties {

    public AddPaymentInfoProperties() {
        super("value", "currency", "content_category", "content_id");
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
    public AddPaymentInfoProperties clone() {
        return (AddPaymentInfoProperties) super.clone();
    }
}
