/*
 * Persists the spinner choice: each selection writes its position to the DEFAULT_SHIMEN
 * preference, and losing the selection leaves the stored value unchanged.
 */
package jp.belralin.dxviewer.views;

import android.view.View;
import android.widget.AdapterView;

import prefs.PrefsStore;

public final class ShimenSpinnerListener implements AdapterView.OnItemSelectedListener {
    @Override
    public void onItemSelected(AdapterView parent, View view, int position, long id) {
        PrefsStore.putInt(position, "DEFAULT_SHIMEN");
    }

    @Override
    public void onNothingSelected(AdapterView parent) {
    }
}
