/* Stand-in for a library-internal type under an invented name that no served package holds; only the members that app/db/CompatUtil uses. */
package androidx.appcompat.view.menu;

public interface y {
    void onCloseMenu(n_2 menu, boolean allMenusAreClosing);

    boolean h(F_2 item);
}
