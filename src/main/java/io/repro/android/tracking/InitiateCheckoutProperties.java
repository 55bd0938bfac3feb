/*
 * Lists the names an initiate-checkout event accepts, including num_items, and reads num_items
 * back as an int.
 */
package io.repro.android.tracking;

/**
 * Properties of the standard event that EventTracker tracks from them.
 */
public final class InitiateCheckoutProperties extends StandardEventProperties {

    public InitiateCheckoutProperties() {
        super("value", "currency", "content_name", "content_category", "content_id", "num_items");
    }

    public boolean isNumItemsSet() {
        return isSet("num_items");
    }

    public int getNumItems() {
        // The cast and unboxing need an Integer stored under num_items, so check isNumItemsSet
        // first.
        return (Integer) get("num_items");
    }

    @Override
    public InitiateCheckoutProperties clone() {
        return (InitiateCheckoutProperties) super.clone();
    }
}
