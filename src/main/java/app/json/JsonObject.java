/*
 * JSON object node that keeps its members in an OrderedMap. Two objects are equal when their
 * member maps are equal, and the hash code is the map's own, which keeps equals and hashCode
 * consistent.
 */
package app.json;

import internal.OrderedMap;

public final class JsonObject extends JsonElement {
    public final OrderedMap members = new OrderedMap();

    @Override
    public final boolean equals(Object obj) {
        if (obj == this || ((obj instanceof JsonObject) && ((JsonObject) obj).members.equals(members))) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return members.hashCode();
    }
}
