/*
 * Starts a login task that is handed this checker, then blocks the calling thread until finished
 * becomes true or about ten seconds pass. On timeout it cancels the task, and it returns the final
 * value of finished.
 */
package app.database;

import android.os.AsyncTask;

public final class HostChecker {
    public volatile boolean finished;
    public String url;

    public HostChecker() {
        this.finished = false;
        this.url = "";
    }

    public boolean runAndWait(String url) {
        this.url = url;
        app.login.SilentLoginTask task = new app.login.SilentLoginTask(this, 3);
        task.execute(new Void[0]);
        // Poll every 250 ms for up to 10 seconds until the task reports completion.
        try {
            long startTime = 0L;
            // startTime counts elapsed milliseconds, so the loop sleeps at most 40 times of 250 ms
            // each.
            while (startTime < 10000 && !this.finished) {
                Thread.sleep(250L);
                startTime += 250;
            }
        } catch (InterruptedException e) {
        }
        // An interrupt also ends polling early, and the check here then treats an unfinished task
        // the same as a timeout.
        if (!this.finished) {
            task.cancel(true);
        }
        return this.finished;
    }

    public HostChecker(String url, boolean finished) {
        this.finished = finished;
        this.url = url;
    }
}
