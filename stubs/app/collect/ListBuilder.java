/* Stand-in for a library class under an invented name: builds an immutable list (app/playback/Request). */
package app.collect;

import java.util.ArrayList;
import java.util.List;

public final class ListBuilder {
    private final List<Object> items = new ArrayList<>();

    public ArrayImmutableList build() {
        return items.isEmpty() ? ArrayImmutableList.EMPTY : new ArrayImmutableList(items.toArray());
    }
}
