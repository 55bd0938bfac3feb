package drag;

// Told by DragSortListView that a dragged row was dropped at another position.
public interface DropListener {
    void drop(int from, int to);
}
