/*
 * Mutable pair of integer coordinates x and y, both starting at zero; also the read_count_info max
 * and remain counts (-1 when empty or not a number).
 */
package app.model;

public final class ReadCountData {
    public int x;
    public int y;
    public int max;
    public int remain;

    public ReadCountData() {
    }
}
