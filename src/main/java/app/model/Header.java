/*
 * Immutable pair of a string key and a string value, fixed at construction.
 */
package app.model;

public final class Header {
    public final String key;
    public final String value;

    public Header(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
