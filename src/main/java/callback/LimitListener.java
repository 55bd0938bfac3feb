package callback;

// Marks a viewer part that the host hands to setLimit; nothing is called through it.
public interface LimitListener {
}
