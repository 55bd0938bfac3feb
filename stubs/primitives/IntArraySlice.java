/* Stand-in for a primitives-library list view of an int array under an invented name: the ints from start (inclusive) to end (exclusive), as app/util2/CookieUtils makes and reads it. */
package primitives;

import java.util.AbstractList;

public final class IntArraySlice extends AbstractList<Integer> {
    public final int start;
    public final int end;
    public final int[] array;

    public IntArraySlice(int start, int end, int[] array) {
        this.start = start;
        this.end = end;
        this.array = array;
    }

    @Override
    public Integer get(int index) {
        return array[start + index];
    }

    @Override
    public int size() {
        return end - start;
    }
}
