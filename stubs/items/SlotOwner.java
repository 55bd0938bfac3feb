/* Stand-in for the library-internal owner a slot is registered with, under an invented name; only the member that jp/belralin/dxviewer/views/ViewTaskRunner kind 7 calls. */
package items;

public interface SlotOwner {
    void unregister(Object listener);
}
