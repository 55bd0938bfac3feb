package io.repro.android.tracking;

/**
 * Properties of the standard event that EventTracker tracks from them.
 */
public final class LeadProperties extends StandardEventProperties {

    public LeadProperties() {
        super("value", "currency", "content_name", "content_category");
    }

    @Override
    public LeadProperties clone() {
        return (LeadProperties) super.clone();
    }
}
