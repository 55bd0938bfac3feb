/* Stand-in for a library class under an invented name: the immutable lists' empty cursor and builder (app/playback). */
package app.collect;

public final class ImmutableLists {
    public static final ListCursor EMPTY_CURSOR = new ListCursor();

    public static ListBuilder builder() {
        return new ListBuilder();
    }
}
