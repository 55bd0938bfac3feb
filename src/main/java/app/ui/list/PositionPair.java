package app.ui.list;

public final class PositionPair {
    public int selection;
    public int topOffset;
}
