/*
 * Lists the names a search event accepts and adds typed get and set for search_string over the
 * generic store. Repro.trackSearch passes these properties to EventTracker after its opt-in check.
 */
package io.repro.android.tracking;

/**
 * Properties of the standard event that EventTracker tracks from them.
 */
public final class SearchProperties extends StandardEventProperties {

    public SearchProperties() {
        super("value", "currency", "content_category", "content_id", "search_string");
    }

    public boolean isSearchStringSet() {
        return isSet("search_string");
    }

    public String getSearchString() {
        // The cast expects a String, which setSearchString always stores.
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
