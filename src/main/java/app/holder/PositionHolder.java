package app.holder;

/** A list adapter and the row position a click belongs to. */
public final class PositionHolder {
    public final Object adapter;
    public final int position;

    public PositionHolder(Object adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }
}
