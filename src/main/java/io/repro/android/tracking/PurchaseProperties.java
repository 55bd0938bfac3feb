/*
 * Lists the names a purchase event accepts, in a different order from the other event types, and
 * exposes num_items as an int.
 */
package io.repro.android.tracking;

/**
 * Properties of the standard event that EventTracker tracks from them.
 */
public final class PurchaseProperties extends StandardEventProperties {

    public PurchaseProperties() {
        super("content_name", "content_category", "num_items", "content_id", "value", "currency");
    }

    public boolean isNumItemsSet() {
        return isSet("num_items");
    }

    public int getNumItems() {
        // This needs an Integer stored under num_items, so check isNumItemsSet first.
        return (Integer) get("num_items");
    }

    @Override
    public PurchaseProperties clone() {
        return (PurchaseProperties) super.clone();
    }
}
