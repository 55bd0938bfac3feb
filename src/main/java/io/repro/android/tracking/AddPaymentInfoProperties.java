package io.repro.android.tracking;

/**
 * Properties of the standard event that EventTracker tracks from them.
 */
public final class AddPaymentInfoProperties extends StandardEventProperties {

    public AddPaymentInfoProperties() {
        super("value", "currency", "content_category", "content_id");
    }

    @Override
    public AddPaymentInfoProperties clone() {
        return (AddPaymentInfoProperties) super.clone();
    }
}
