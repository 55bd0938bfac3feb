/* Stand-in for a library class under an invented name: a cursor over an immutable list (app/playback/Snapshot). */
package app.collect;

public final class ListCursor {
}
