/*
 * Mutable pair of start and end indices, with no checks on ordering or range.
 */
package app.ui.list;

public final class PositionPair {
    public int startIndex;
    public int endIndex;
}
