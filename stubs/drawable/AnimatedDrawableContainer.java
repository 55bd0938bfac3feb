/* Stand-in for an animated drawable container of a graphics library (invented name); only the members that app/task/ProgressRunnable kind 12 calls, a kind that nothing in the app builds. */
package drawable;

public abstract class AnimatedDrawableContainer {
    public abstract void animate(boolean schedule);

    public abstract void invalidateSelf();
}
