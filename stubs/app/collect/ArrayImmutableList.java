/* Stand-in for a library class under an invented name: an immutable list that app/playback holds (EMPTY, size, get). */
package app.collect;

import java.util.AbstractList;

public final class ArrayImmutableList extends AbstractList<Object> {
    public static final ArrayImmutableList EMPTY = new ArrayImmutableList(new Object[0]);

    private final Object[] items;

    ArrayImmutableList(Object[] items) {
        this.items = items;
    }

    @Override
    public Object get(int index) {
        return items[index];
    }

    @Override
    public int size() {
        return items.length;
    }
}
