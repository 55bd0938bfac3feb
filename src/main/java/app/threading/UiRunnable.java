package app.threading;

import app.viewer.ViewerFragment;

// Shows (true) or hides (false) the viewer's page captions on the UI thread.
public final class UiRunnable implements Runnable {
    public final ViewerFragment fragment;
    public final boolean visible;

    public UiRunnable(ViewerFragment fragment, boolean visible) {
        this.fragment = fragment;
        this.visible = visible;
    }

    @Override
    public final void run() {
        this.fragment.setCaptionsVisible(this.visible);
    }
}
