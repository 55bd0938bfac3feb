package io.repro.android.tracking;

/**
 * Properties of the standard event that EventTracker tracks from them.
 */
public final class ViewContentProperties extends StandardEventProperties {

    public ViewContentProperties() {
        super("value", "currency", "content_name", "content_category", "content_id");
    }

    @Override
    public ViewContentProperties clone() {
        return (ViewContentProperties) super.clone();
    }
}
