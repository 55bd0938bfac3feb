/* Stand-in for a messaging library's holder of a per-thread flag (invented name); only the field that app/task/ProgressRunnable kind 4 sets, a kind that nothing in the app builds. */
package messaging;

public final class ThreadFlagHolder {
    public ThreadLocal threadFlag;
}
