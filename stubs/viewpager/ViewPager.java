/*
 * Stand-in for the members of a view pager that the served androidx ViewPager keeps private or package-private
 * (setScrollState, populate) and that app/task/ProgressRunnable kind 11 calls; nothing in the app builds that kind.
 */
package viewpager;

public abstract class ViewPager {
    public abstract void setScrollState(int state);

    public abstract void populate();
}
