/* Stand-in for a list widget's click action (invented name), as app/async/TaskRunner kind 8 runs it, a kind that nothing in the app builds. */
package app.widgets;

public interface PressAction extends Runnable {
}
