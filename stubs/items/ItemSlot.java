/* Stand-in for a library-internal slot under an invented name; only the members that jp/belralin/dxviewer/views/ViewTaskRunner kind 7 uses when it releases the slots. */
package items;

public abstract class ItemSlot {
    public SlotOwner holder;
    public Object listener;
    public Object target;

    public abstract void release(boolean clear);
}
