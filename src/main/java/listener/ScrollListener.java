package listener;

// Told by NotifyingScrollView when its host's scroll view has scrolled.
public interface ScrollListener {
    void onScrollChanged();
}
