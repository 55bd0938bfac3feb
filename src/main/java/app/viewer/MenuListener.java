package app.viewer;

/**
 * Marks an activity that can host a ViewerFragment; the fragment checks for it when attached.
 */
public interface MenuListener {
}
