/* Stand-in for a drawer child's layout params with the library's package-private peek flag; only the member that app/task/ProgressRunnable kind 3 sets, a kind that nothing in the app builds. */
package drawer;

import android.view.ViewGroup;

public class DrawerLayoutParams extends ViewGroup.MarginLayoutParams {
    public boolean isPeeking;

    public DrawerLayoutParams(int width, int height) {
        super(width, height);
    }
}
