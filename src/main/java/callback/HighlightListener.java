package callback;

// Marks a host that the viewer may hand to setNoticeCallback as its highlight listener; nothing is called through it.
public interface HighlightListener {
}
