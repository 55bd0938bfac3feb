/* Stand-in for a library-internal group of slots under an invented name; only the member that jp/belralin/dxviewer/views/ViewTaskRunner kind 7 reads. Nothing in the app builds that kind. */
package items;

public class ItemGroup {
    public ItemSlot[] slots;
}
