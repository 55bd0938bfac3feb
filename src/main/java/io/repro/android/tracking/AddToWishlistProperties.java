package io.repro.android.tracking;

/**
 * Properties of the standard event that EventTracker tracks from them.
 */
public final class AddToWishlistProperties extends StandardEventProperties {

    public AddToWishlistProperties() {
        super("value", "currency", "content_name", "content_category", "content_id");
    }

    @Override
    public AddToWishlistProperties clone() {
        return (AddToWishlistProperties) super.clone();
    }
}
