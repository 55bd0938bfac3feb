/*
 * Marker node for a JSON null. Any two JsonNull objects are equal and share one hash code taken
 * from the class, so the shared instance and any other copy are interchangeable.
 */
package app.json;

public final class JsonNull extends JsonElement {
    public static final JsonNull instance = new JsonNull();

    @Override
    public final boolean equals(Object obj) {
        return this == obj || (obj instanceof JsonNull);
    }

    @Override
    public final int hashCode() {
        return JsonNull.class.hashCode();
    }
}
