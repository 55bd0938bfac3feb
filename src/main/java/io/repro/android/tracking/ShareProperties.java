/*
 * Holds a share event's content and service values under four standard keys; clone returns a copy
 * already typed as ShareProperties.
 */
package io.repro.android.tracking;

/**
 * Properties of the standard event that EventTracker tracks from them.
 */
public final class ShareProperties extends StandardEventProperties {

    public ShareProperties() {
        super("content_category", "content_name", "content_id", "service_name");
    }

    public boolean isServiceNameSet() {
        return isSet("service_name");
    }

    public String getServiceName() {
        // Returns null when service_name was never set; isServiceNameSet tells that case apart.
        return (String) get("service_name");
    }

    @Override
    public ShareProperties clone() {
        return (ShareProperties) super.clone();
    }
}
