/*
 * Ordered list of JSON elements that compares and hashes by its contents, so two arrays holding
 * equal elements in the same order are equal. Iteration goes straight over the backing list.
 */
package app.json;

import java.util.ArrayList;
import java.util.Iterator;

public final class JsonArray extends JsonElement implements Iterable {
    public final ArrayList elements = new ArrayList();

    @Override
    public final boolean equals(Object obj) {
        if (obj == this || ((obj instanceof JsonArray) && ((JsonArray) obj).elements.equals(elements))) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return elements.hashCode();
    }

    @Override
    public final Iterator iterator() {
        return elements.iterator();
    }
}
