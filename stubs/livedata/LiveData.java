/*
 * Stand-in for the members of a live value that the served androidx LiveData keeps package-private or protected
 * (mDataLock, mPendingData, NOT_SET, setValue) and that app/task/ProgressRunnable kind 8 uses; nothing in the app
 * builds that kind.
 */
package livedata;

public abstract class LiveData {
    public static final Object NOT_SET = new Object();
    public final Object mDataLock = new Object();
    public volatile Object mPendingData = NOT_SET;

    public abstract void setValue(Object value);
}
