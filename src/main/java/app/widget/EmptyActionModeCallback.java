/*
 * Selection action mode of the marker screens' text views: the text stays selectable (the screen
 * reads the selection to set markers) but the system's copy/share menu is not shown.
 */
package app.widget;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

public class EmptyActionModeCallback implements ActionMode.Callback {
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        menu.clear();
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        menu.clear();
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
    }
}
