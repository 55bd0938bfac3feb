/*
 * Immutable pair of a string key and a string value, fixed at construction.
 */
package app.model;

public final class Header {
    public final String key;
    public final String value;

    public Header(String str, String str2) {
        this.key = str;
        this.value = str2;
    }
}
