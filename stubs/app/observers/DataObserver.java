/* Stand-in for a background-work library's observer (invented name), as app/async/TaskRunner kind 7 registers it, a kind that nothing in the app builds. */
package app.observers;

public interface DataObserver {
}
