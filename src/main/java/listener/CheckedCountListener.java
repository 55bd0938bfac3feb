package listener;

/** Told how many rows of a list are checked. */
public interface CheckedCountListener {
    void onCheckedCount(int count);
}
