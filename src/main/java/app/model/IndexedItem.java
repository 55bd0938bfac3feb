/*
 * Immutable pairing of an int index with an arbitrary payload object.
 */
package app.model;

public final class IndexedItem {
    public final int index;
    public final Object payload;

    public IndexedItem(int index, Object payload) {
        this.index = index;
        this.payload = payload;
    }
}
