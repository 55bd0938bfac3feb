/*
 * Runs a page transition under the view's lock, using the position, offset and smooth values set
 * on this runnable. The fields are read when run executes, so values written after posting take
 * effect.
 */
package jp.belralin.dxviewer.views;

public final class ViewerUpdateRunnable implements Runnable {
    public final ViewerView view;
    public int position;
    public int offset;
    public boolean smooth;

    public ViewerUpdateRunnable(ViewerView view) {
        this.view = view;
    }

    @Override
    public void run() {
        synchronized (this.view.mLock) {
            this.view.startPageTransition(this.position, this.offset, this.smooth);
        }
    }
}
