/*
 * Mutable pair of integer coordinates x and y, both starting at zero.
 */
package app.model;

public final class ReadCountData {
    public int x;
    public int y;

    public ReadCountData() {
    }
}
