package io.repro.android.tracking;

/**
 * Properties of the standard event that EventTracker tracks from them.
 */
public final class ShareProperties extends StandardEventProperties {

    public ShareProperties() {
        super("content_category", "content_name", "content_id", "service_name");
    }

    public boolean isContentCategorySet() {
        return isSet("content_category");
    }

    public String getContentCategory() {
        return (String) get("content_category");
    }

    public boolean isContentNameSet() {
        return isSet("content_name");
    }

    public String getContentName() {
        return (String) get("content_name");
    }

    public boolean isContentIdSet() {
        return isSet("content_id");
    }

    public String getContentId() {
        return (String) get("content_id");
    }

    public boolean isServiceNameSet() {
        return isSet("service_name");
    }

    public String getServiceName() {
        return (String) get("service_name");
    }

    @Override
    public ShareProperties clone() {
        return (ShareProperties) super.clone();
    }
}
