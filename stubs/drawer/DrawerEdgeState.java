/* Stand-in for a drawer layout's edge-peek state (a library internal under an invented name); only the members that app/task/ProgressRunnable kind 3 reads, a kind that nothing in the app builds. */
package drawer;

public final class DrawerEdgeState {
    public ViewDragHelper dragHelper;
    public int gravity;
    public DrawerLayout drawerLayout;
}
