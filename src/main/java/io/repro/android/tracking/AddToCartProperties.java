package io.repro.android.tracking;

/**
 * Properties of the standard event that EventTracker tracks from them.
 */
public final class AddToCartProperties extends StandardEventProperties {

    public AddToCartProperties() {
        super("value", "currency", "content_name", "content_category", "content_id");
    }

    @Override
    public AddToCartProperties clone() {
        return (AddToCartProperties) super.clone();
    }
}
