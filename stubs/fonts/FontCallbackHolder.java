/* Stand-in for a font loader's holder of the caller's font callback (a library internal that the merged code cast under another class's name); only the field that app/async/CallbackRunnable kind 0 reads, a kind that nothing in the app builds. */
package fonts;

public final class FontCallbackHolder {
    public Object callback;
}
