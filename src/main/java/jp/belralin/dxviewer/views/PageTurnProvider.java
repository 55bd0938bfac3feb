package jp.belralin.dxviewer.views;

// The horizontal scroller's provider: a page dragged past its left or right edge turns to the page on that side
// through the viewer, as a fling does (to the right direction 1, to the left direction 0), and the scroller stops
// at the edge so that the drag turns one page. A zoom's settle past an edge (the viewer's highlight of an article as
// wide as the page) turns none.
public final class PageTurnProvider implements StatusProvider {
    public final ViewerZoomController controller;

    public PageTurnProvider(ViewerZoomController controller) {
        this.controller = controller;
    }

    // dragged to the right, past the left edge
    @Override
    public boolean isEnabled() {
        return turn(1, controller.scrollerX.minBound);
    }

    // dragged to the left, past the right edge
    @Override
    public boolean isFinished() {
        return turn(0, controller.scrollerX.maxBound);
    }

    private boolean turn(int direction, double edge) {
        if (!controller.dragged || !controller.host.navigatePage(direction)) {
            return false;
        }
        SpringScroller scroller = controller.scrollerX;
        scroller.position = edge;
        scroller.velocity = 0;
        return true;
    }
}
