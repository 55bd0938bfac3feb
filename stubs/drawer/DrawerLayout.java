/*
 * Stand-in for the members of a drawer layout that the served androidx DrawerLayout keeps package-private or
 * private (findDrawerWithGravity, mChildrenCanceledTouch) and that app/task/ProgressRunnable kind 3 reads; nothing
 * in the app builds that kind.
 */
package drawer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public abstract class DrawerLayout extends ViewGroup {
    public boolean mChildrenCanceledTouch;

    public DrawerLayout(Context context) {
        super(context);
    }

    public abstract View findDrawerWithGravity(int gravity);

    public abstract int getDrawerLockMode(View drawer);

    public abstract void closeDrawer(View drawer);
}
