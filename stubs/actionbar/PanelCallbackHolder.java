/* Stand-in for a window callback wrapper of an action bar library (invented name); only the members that app/task/ProgressRunnable kind 10 uses, a kind that nothing in the app builds. */
package actionbar;

import android.view.Menu;
import android.view.View;
import android.view.Window;

public abstract class PanelCallbackHolder {
    public Window.Callback wrapped;

    public abstract boolean onPreparePanel(int featureId, View view, Menu menu);
}
