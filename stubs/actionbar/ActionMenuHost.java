/* Stand-in for a toolbar action bar's menu host (a library internal under an invented name); only the members that app/task/ProgressRunnable kind 10 uses, a kind that nothing in the app builds. */
package actionbar;

import android.view.Menu;

public abstract class ActionMenuHost {
    public PanelCallbackHolder windowCallback;

    public abstract Menu getMenu();
}
