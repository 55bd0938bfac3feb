package io.repro.android.tracking;

/**
 * Properties of the standard event that EventTracker tracks from them.
 */
public final class SearchProperties extends StandardEventProperties {

    public SearchProperties() {
        super("value", "currency", "content_category", "content_id", "search_string");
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

    public boolean isSearchStringSet() {
        return isSet("search_string");
    }

    public String getSearchString() {
        return (String) get("search_string");
    }

    public void setSearchString(String searchString) {
        set("search_string", searchString);
    }

    @Override
    public SearchProperties clone() {
        return (SearchProperties) super.clone();
    }
}
