/* Stand-in for the ramp of a list auto-scroll helper (a library internal that app/task/ProgressRunnable names AppConstants); only the members that its kind 0 reads, a kind that nothing in the app builds. */
package app.task;

public abstract class AppConstants {
    public long startTime;
    public long stopTime;
    public long deltaTime;
    public float stopValue;
    public int rampDownDuration;
    public float velocityY;

    public abstract float getValueAt(long time);
}
