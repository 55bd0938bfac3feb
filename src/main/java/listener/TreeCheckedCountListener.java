package listener;

/** Told how many rows of a tree of check boxes are checked, and whether all are. */
public interface TreeCheckedCountListener {
    void onCheckedCount(int count, boolean isAll);
}
