/*
 * Saves every change of the checkbox to PrefsStore under the SaveZoomState key, so the stored
 * value is always the latest checked state.
 */
package app.viewer;

import android.widget.CompoundButton;

import prefs.PrefsStore;

public final class ZoomStateCheckListener implements CompoundButton.OnCheckedChangeListener {
    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        PrefsStore.putBoolean("SaveZoomState", isChecked);
    }
}
