/* Stand-in for a library class under an invented name: the text of a value, or null (app/playback/Request's cache key). */
package app.playback;

final class ViewerGesture {
    static String textOf(Object value) {
        return value == null ? null : value.toString();
    }
}
