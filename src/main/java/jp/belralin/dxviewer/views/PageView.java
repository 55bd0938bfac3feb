/*
 * Contract for a page in the viewer. It covers page count, readiness, visibility and state
 * queries, drawing onto a canvas with an area, a rectangle, a paint, offsets and flags, and hit
 * tests that return a HitResult for links and text. Implementations also provide a SinglePageView
 * layer chosen by a boolean, and a release hook.
 */
package jp.belralin.dxviewer.views;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import app.model.HitResult;

public interface PageView {
    int getPageCount();

    void clearDirtyFlags();

    boolean isReady();

    void invalidate();

    void setVisible(boolean state);
    int getHeight();
    boolean isDoublePage();
    boolean isSelected();
    boolean isZoomed();
    boolean hasSearchResult();
    boolean hasLinkAt(Rect rect, RectF area, float offsetX, float offsetY);

    boolean isPageVisible(int pageIndex);

    int getIndex();
    HitResult findText(Rect rect, RectF area, int index, String selection);
    void draw(Canvas canvas, RectF area, Rect rect, Paint paint, float offsetX, float offsetY, int flags);
    void release();
    /**
     * The two getLinkAt overloads differ only by the trailing index argument.
     */
    HitResult getLinkAt(Rect rect, RectF area, float offsetX, float offsetY, int index);
    HitResult findLinkAt(Rect rect, RectF area, float offsetX, float offsetY);
    HitResult getLinkAt(Rect rect, RectF area, float offsetX, float offsetY);
    SinglePageView getPageLayer(boolean state);

}
