/*
 * Combines one or two SinglePageView objects into a spread, so that drawing, link hit-testing and
 * text search treat them as one wide page. When rightPage is null, calls go straight to leftPage.
 * Otherwise each operation works in several steps. It builds a clip rect for each page in spread
 * coordinates and intersects it with the caller's visible rect. It splits the destination bounds
 * in proportion to the visible left part, shifts the right rect back to that page's own origin,
 * and then calls each page with a side flag (-1 left, 1 right). The four Rect/RectF fields are
 * scratch buffers shared by every such call, so each call overwrites the previous values.
 */
package jp.belralin.dxviewer.views;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.Objects;

import app.model.HitResult;

/**
 * Container that composites 1 or 2 SinglePageView instances for dual-page display.
 *
 * Wraps a primary page and an optional paired page (for 2-page spread)
 */
public final class DoublePageView
        implements PageView {

    // --- Pages ---
    public SinglePageView leftPage;
    /**
     * Null means a single-page view, and every method checks this before touching it; leftPage is
     * used without a null check everywhere except getPageLayer, so it must be set before any other
     * call.
     */
    public SinglePageView rightPage;

    // Page index in document
    public final int index;

    // Cached rect objects for draw/link calculations
    public final Rect leftRect = new Rect();
    /**
     * Scratch source rects in spread coordinates; after Rect.intersect they hold only the visible
     * part, and rightRect is then shifted to the right page's own coordinates.
     */
    public final Rect rightRect = new Rect();
    /**
     * Scratch destination bounds: both start as copies of the caller's bounds, and when the left
     * page is visible they are split at the same x so the two pages sit side by side.
     */
    public final RectF leftBounds = new RectF();
    public final RectF rightBounds = new RectF();

    public DoublePageView(int pageIndex) {
        // Stored only for getIndex; isPageVisible compares against each page's own pageIndex
        // instead.
        this.index = pageIndex;
    }

    // Check if page is ready for rendering
    @Override
    public final boolean isReady() {
        // A spread counts as ready as soon as either page is ready, so it can render with only one
        // half prepared.
        return leftPage.isReady() ||
               (rightPage != null && rightPage.isReady());
    }

    @Override
    public final void clearDirtyFlags() {
        leftPage.clearDirtyFlags();
    }

    @Override
    public final int getPageCount() {
        // The left page's value is also used as the bottom edge of both clip rects in every layout
        // computation below.
        return leftPage.getPageCount();
    }

    // Total horizontal extent of 1 or 2 pages
    @Override
    public final int getHeight() {
        if (rightPage == null) {
            return leftPage.getHeight();
        }
        // The spread's horizontal extent is the sum of both pages, e.g. left 800 + right 600 =
        // 1400; this value is the right edge of rightRect everywhere.
        return rightPage.getHeight() + leftPage.getHeight();
    }

    // Whether this is a double page (a spread)
    @Override
    public final boolean isDoublePage() {
        // Always a spread
        return true;
    }

    // Does this have a second page?
    @Override
    public final boolean isSelected() {
        // True exactly when a second page is attached; getPageLayer uses its own isSelected
        // argument rather than this method.
        return rightPage != null;
    }

    // Draw page(s) to canvas with rect constraints
    // Splits the visible rect between the two pages
    @Override
    public final void draw(Canvas canvas,
            RectF boundsArg, Rect driverRectArg,
            Paint paint, float bMaxScale,
            float maxScale, int log) {

        // A single page gets the caller's rects unchanged and side flag -1.
        if (rightPage == null) {
            // Single page: draw left page clipped to driver
            leftPage.draw(
                    canvas, boundsArg,
                    driverRectArg, paint,
                    bMaxScale, maxScale, -1);
        } else {
            // Double page: clip left half + right half
            // Calculate left page's clipped rect
            leftRect.left = 0;
            leftRect.top = 0;
            // In draw, the left page spans 0 to leftPage.getHeight() horizontally and 0 to
            // leftPage.getPageCount() vertically.
            leftRect.right = leftPage.getHeight();
            leftRect.bottom = leftPage.getPageCount();

            // Calculate right page's clipped rect
            rightRect.left = leftPage.getHeight();
            // The right page starts where the left page ends, e.g. 800 to 1400 for pages of 800
            // and 600.
            rightRect.top = 0;
            rightRect.right = getHeight();
            rightRect.bottom = leftPage.getPageCount();

            // Copy bounds for both pages
            leftBounds.left = boundsArg.left;
            // Both bounds start as the full caller bounds; if the left page is not visible,
            // rightBounds keeps the full width and the right page fills the whole destination.
            leftBounds.top = boundsArg.top;
            leftBounds.right = boundsArg.right;
            leftBounds.bottom = boundsArg.bottom;
            rightBounds.left = boundsArg.left;
            rightBounds.top = boundsArg.top;
            rightBounds.right = boundsArg.right;
            rightBounds.bottom = boundsArg.bottom;

            // Draw left page if visible
            if (leftRect.intersect(driverRectArg)) {
                // Rect.intersect shrinks leftRect to the overlap with driverRectArg. Example:
                // driver 400..1200 (width 800) cuts leftRect 0..800 to 400..800, so the ratio is
                // 400/800 = 0.5. With bounds 0..1000 wide, leftBounds.right becomes 500 after the
                // int cast truncates.
                float ratio = (float)leftRect.width()
                             / (float)driverRectArg.width();
                leftBounds.right =
                    leftBounds.left
                    + (int)(boundsArg.width() * ratio);
                // The right destination begins exactly where the left one ends; this must follow
                // the left computation, because rightBounds was a full copy until now.
                rightBounds.left = leftBounds.right;
                leftPage.draw(
                        canvas, leftBounds,
                        leftRect, paint,
                        bMaxScale, maxScale, -1);
            }

            // Draw right page if visible
            if (rightRect.intersect(driverRectArg)) {
                // Offset right rect back to 0-based
                rightRect.left =
                    rightRect.left
                    - leftPage.getHeight();
                // Continuing the example, rightRect intersects to 800..1200 and subtracting 800
                // gives 0..400 in the right page's own coordinates.
                rightRect.right =
                    rightRect.right
                    - leftPage.getHeight();
                // Side flag 1 tells the right page it is the right half; the left page got -1.
                rightPage.draw(
                        canvas, rightBounds,
                        rightRect, paint,
                        bMaxScale, maxScale, 1);
            }
        }
    }

    @Override
    public final void setVisible(boolean visible) {
        // Only spreads react: showing invalidates the right page, hiding invalidates the left
        // page, and a single page does nothing.
        if (rightPage != null) {
            if (visible) {
                rightPage.invalidate();
            } else {
                leftPage.invalidate();
            }
        }
    }

    @Override
    public final void invalidate() {
        // Invalidates both halves so the whole spread is redrawn.
        leftPage.invalidate();
        if (rightPage != null) {
            rightPage.invalidate();
        }
    }

    // Find link at coordinates
    @Override
    public final HitResult getLinkAt(
            Rect pageRect, RectF pageRectF,
            float maxScale, float x) {
        // Defaults stand in for any page whose region misses pageRect, so the method always
        // returns a non-null HitResult.
        HitResult leftResult = new HitResult();
        HitResult rightResult = new HitResult();

        if (rightPage == null) {
            leftResult = leftPage.getLinkAt(
                    pageRect, pageRectF,
                    maxScale, x);
        } else {
            // Calculate left page's clipped rect
            leftRect.left = 0;
            leftRect.top = 0;
            // Hit-testing splits the spread at half its total extent, not at leftPage.getHeight()
            // as draw does; the two agree only for equal-width pages (800 + 600 splits at 700 here
            // but at 800 in draw).
            leftRect.right = getHeight() >> 1;
            leftRect.bottom = leftPage.getPageCount();

            // Calculate right page's clipped rect
            rightRect.left = getHeight() >> 1;
            rightRect.top = 0;
            rightRect.right = getHeight();
            rightRect.bottom = leftPage.getPageCount();

            // Copy bounds for both pages
            leftBounds.left = pageRectF.left;
            leftBounds.top = pageRectF.top;
            leftBounds.right = pageRectF.right;
            leftBounds.bottom = pageRectF.bottom;
            rightBounds.left = pageRectF.left;
            rightBounds.top = pageRectF.top;
            rightBounds.right = pageRectF.right;
            rightBounds.bottom = pageRectF.bottom;

            // Check left page
            if (leftRect.intersect(pageRect)) {
                float ratio = (float)leftRect.width()
                             / (float)pageRect.width();
                leftBounds.right =
                    leftBounds.left
                    + (int)(pageRectF.width() * ratio);
                rightBounds.left = leftBounds.right;
                // The left page is queried with the clipped rect and the proportionally narrowed
                // bounds, as in draw.
                leftResult = leftPage.getLinkAt(
                        leftRect, leftBounds,
                        maxScale, x);
            }

            // Check right page
            if (rightRect.intersect(pageRect)) {
                // Shifting by the same half-extent moves rightRect into the right page's local
                // coordinates.
                rightRect.left =
                    rightRect.left
                    - (getHeight() >> 1);
                rightRect.right =
                    rightRect.right
                    - (getHeight() >> 1);

                rightResult = rightPage.getLinkAt(
                        rightRect, rightBounds,
                        maxScale, x);
            }
        }

        // Prefer left result when found
        if (leftResult.inside) {
            return leftResult;
        }
        // When the left result is not inside, the right result is returned and marked fallback.
        // With a single page this is the untouched default object, not leftPage's result.
        rightResult.fallback = true;
        return rightResult;
    }

    // Find link at coordinates
    @Override
    public final HitResult findLinkAt(
            Rect pageRect, RectF pageRectF,
            float maxScale, float x) {
        HitResult leftResult = new HitResult();
        HitResult rightResult = new HitResult();

        if (rightPage == null) {
            // 1 side only
            leftResult = this.leftPage.findLinkAt(
                    pageRect, pageRectF,
                    maxScale, x);
        } else {
            // 2 sides: left and right pages

            // Calculate left page's clipped rect
            leftRect.left = 0;
            leftRect.top = 0;
            leftRect.right = getHeight() >> 1;
            leftRect.bottom = leftPage.getPageCount();

            // Calculate right page's clipped rect
            rightRect.left = getHeight() >> 1;
            rightRect.top = 0;
            rightRect.right = getHeight();
            rightRect.bottom = leftPage.getPageCount();

            // Copy bounds for both pages
            leftBounds.left = pageRectF.left;
            leftBounds.top = pageRectF.top;
            leftBounds.right = pageRectF.right;
            leftBounds.bottom = pageRectF.bottom;
            rightBounds.left = pageRectF.left;
            rightBounds.top = pageRectF.top;
            rightBounds.right = pageRectF.right;
            rightBounds.bottom = pageRectF.bottom;

            // Check left page
            if (leftRect.intersect(pageRect)) {
                float ratio = (float)leftRect.width()
                             / (float)pageRect.width();
                leftBounds.right =
                    leftBounds.left
                    + (int)(pageRectF.width() * ratio);
                rightBounds.left = leftBounds.right;

                // Same split as getLinkAt; the result is chosen below by type rather than by
                // inside.
                leftResult = this.leftPage.findLinkAt(
                        this.leftRect, leftBounds,
                        maxScale, x);
            }

            // Check right page
            if (rightRect.intersect(pageRect)) {
                rightRect.left =
                    rightRect.left
                    - (getHeight() >> 1);
                rightRect.right =
                    rightRect.right
                    - (getHeight() >> 1);

                rightResult = rightPage.findLinkAt(
                        this.rightRect, rightBounds,
                        maxScale, x);

                // A right-page hit's bounds are moved toward spread coordinates: the left edge by
                // leftPage.getHeight() and the right edge by rightPage.getHeight().
                RectF bounds = rightResult.bounds;
                if (bounds != null) {
                    bounds.left +=
                        (float) this.leftPage.getHeight();
                    rightResult.bounds.right +=
                        (float) rightPage.getHeight();
                }
            }
        }

        // Only a left result of type 3 wins. Otherwise the right result is returned, which stays
        // the default when the right page was not hit, and also with a single page.
        if (leftResult.type == 3) {
            return leftResult;
        }
        return rightResult;
    }

    // Check if link exists at coordinates
    @Override
    public final boolean hasLinkAt(
            Rect pageRect, RectF pageRectF,
            float maxScale, float x) {
        // A single page answers for the spread directly with the caller's rects.
        if (rightPage == null) {
            return leftPage.hasLinkAt(
                    pageRect, pageRectF,
                    maxScale, x);
        }

        // Calculate left page's clipped rect
        leftRect.left = 0;
        leftRect.top = 0;
        leftRect.right = getHeight() >> 1;
        leftRect.bottom = leftPage.getPageCount();

        // Calculate right page's clipped rect
        rightRect.left = getHeight() >> 1;
        rightRect.top = 0;
        rightRect.right = getHeight();
        rightRect.bottom = leftPage.getPageCount();

        // Copy bounds for both pages
        leftBounds.left = pageRectF.left;
        leftBounds.top = pageRectF.top;
        leftBounds.right = pageRectF.right;
        leftBounds.bottom = pageRectF.bottom;
        rightBounds.left = pageRectF.left;
        rightBounds.top = pageRectF.top;
        rightBounds.right = pageRectF.right;
        rightBounds.bottom = pageRectF.bottom;

        // Check left page
        if (leftRect.intersect(pageRect)) {
            float ratio = (float)leftRect.width()
                         / (float)pageRect.width();
            leftBounds.right =
                leftBounds.left
                + (int)(pageRectF.width() * ratio);
            rightBounds.left = leftBounds.right;
            // The check stops at the first page reporting a link, so the right page is queried
            // only when the left one has none or is not visible.
            if (leftPage.hasLinkAt(
                    leftRect, leftBounds,
                    maxScale, x)) {
                return true;
            }
        }

        // Check right page
        if (rightRect.intersect(pageRect)) {
            rightRect.left =
                rightRect.left
                - (getHeight() >> 1);
            rightRect.right =
                rightRect.right
                - (getHeight() >> 1);

            if (rightPage.hasLinkAt(
                    rightRect, rightBounds,
                    maxScale, x)) {
                return true;
            }
        }

        // Reached when neither visible half reports a link.
        return false;
    }

    @Override
    public final void release() {
        // Releases both pages; the scratch rects stay allocated for reuse.
        leftPage.release();
        if (rightPage != null) {
            rightPage.release();
        }
    }

    @Override
    public final boolean isZoomed() {
        if (rightPage == null) {
            return leftPage.isZoomed();
        }
        // A spread counts as zoomed only when both halves are zoomed.
        return leftPage.isZoomed()
               && rightPage.isZoomed();
    }

    @Override
    public final boolean isPageVisible(
            int pageIndex) {
        // Compares document page indices, so a spread is visible for either of its two pages.
        if (leftPage.pageIndex == pageIndex) {
            return true;
        }
        return rightPage != null
               && rightPage.pageIndex == pageIndex;
    }

    @Override
    public final int getIndex() {
        return index;
    }

    @Override
    public final SinglePageView getPageLayer(
            boolean isSelected) {
        // Priority order: the static SinglePageView.dirtyMinus flag picks the left page, then
        // dirtyPlus picks the right, then the isSelected argument picks the right, and otherwise
        // the left page is returned.
        if (leftPage != null && SinglePageView.dirtyMinus) {
            return leftPage;
        }
        if (rightPage != null && SinglePageView.dirtyPlus) {
            return rightPage;
        }
        if (rightPage != null && isSelected) {
            return rightPage;
        }
        return leftPage;
    }

    // Find link at coordinates, passing the page side to each page
    @Override
    public final HitResult getLinkAt(
            Rect pageRect, RectF pageRectF,
            float maxScale, float x, int flag) {
        HitResult leftResult = new HitResult();
        HitResult rightResult = new HitResult();
        // Set here and again before returning, so a right result is always marked fallback.
        rightResult.fallback = true;

        if (rightPage == null) {
            Objects.toString(pageRect);
            Objects.toString(pageRectF);

            // Side flag -1 is passed as for a left half, even when there is only one page.
            leftResult = this.leftPage.getLinkAt(
                    pageRect, pageRectF,
                    maxScale, x, -1);

            Objects.toString(leftResult.bounds);
            Objects.toString(leftResult.text);
        } else {
            // 2 sides: left and right pages

            // Calculate left page's clipped rect
            leftRect.left = 0;
            leftRect.top = 0;
            leftRect.right = getHeight() >> 1;
            leftRect.bottom = this.leftPage.getPageCount();

            // Calculate right page's clipped rect
            rightRect.left = getHeight() >> 1;
            rightRect.top = 0;
            rightRect.right = getHeight();
            rightRect.bottom = this.leftPage.getPageCount();

            // Copy bounds for both pages
            leftBounds.left = pageRectF.left;
            leftBounds.top = pageRectF.top;
            leftBounds.right = pageRectF.right;
            leftBounds.bottom = pageRectF.bottom;
            rightBounds.left = pageRectF.left;
            rightBounds.top = pageRectF.top;
            rightBounds.right = pageRectF.right;
            rightBounds.bottom = pageRectF.bottom;

            // Check left page
            if (leftRect.intersect(pageRect)) {
                float ratio = (float)leftRect.width()
                             / (float)pageRect.width();
                leftBounds.right =
                    leftBounds.left
                    + (int)(pageRectF.width() * ratio);
                rightBounds.left = leftBounds.right;

                // The left query uses the clipped leftRect and narrowed leftBounds, with side flag
                // -1.
                leftResult = this.leftPage.getLinkAt(
                        this.leftRect, leftBounds,
                        maxScale, x, -1);
            }

            // Check right page
            if (rightRect.intersect(pageRect)) {
                rightRect.left =
                    rightRect.left
                    - (getHeight() >> 1);
                rightRect.right =
                    rightRect.right
                    - (getHeight() >> 1);

                Objects.toString(rightRect);
                Objects.toString(rightBounds);

                // The right page receives side flag 1 and local coordinates shifted by the
                // half-extent.
                rightResult = rightPage.getLinkAt(
                        this.rightRect, rightBounds,
                        maxScale, x, 1);

                // As in findLinkAt, the right result's bounds edges are shifted by the left and
                // right page widths.
                RectF bounds = rightResult.bounds;
                if (bounds != null) {
                    bounds.left += (float) this.leftPage.getHeight();
                    rightResult.bounds.right += (float) rightPage.getHeight();
                }

                Objects.toString(rightResult.bounds);
                Objects.toString(rightResult.text);
            }
        }

        // Prefer left result when found
        if (leftResult.inside) {
            return leftResult;
        }
        // Returned whenever the left result is not inside, including the default object when the
        // right page was not hit.
        rightResult.fallback = true;
        return rightResult;
    }

    // Find text on page(s) for search highlighting
    @Override
    public final HitResult findText(
            Rect pageRect, RectF pageRectF,
            int flag, String query) {
        HitResult leftResult = new HitResult();
        HitResult rightResult = new HitResult();

        if (rightPage == null) {
            // Each page receives side flag -1 or 1 by position, regardless of the flag argument.
            leftResult = this.leftPage.findText(
                pageRect, pageRectF,
                -1, query);
        } else {
            // Calculate left page's clipped rect
            leftRect.left = 0;
            leftRect.top = 0;
            leftRect.right = getHeight() >> 1;
            leftRect.bottom = this.leftPage.getPageCount();

            // Calculate right page's clipped rect
            rightRect.left = getHeight() >> 1;
            rightRect.top = 0;
            rightRect.right = getHeight();
            rightRect.bottom = this.leftPage.getPageCount();

            // Copy bounds for both pages
            leftBounds.left = pageRectF.left;
            leftBounds.top = pageRectF.top;
            leftBounds.right = pageRectF.right;
            leftBounds.bottom = pageRectF.bottom;
            rightBounds.left = pageRectF.left;
            rightBounds.top = pageRectF.top;
            rightBounds.right = pageRectF.right;
            rightBounds.bottom = pageRectF.bottom;

            // Check left page
            if (leftRect.intersect(pageRect)) {
                float ratio = (float)leftRect.width()
                             / (float)pageRect.width();
                leftBounds.right =
                    leftBounds.left
                    + (int)(pageRectF.width() * ratio);
                rightBounds.left = leftBounds.right;

                // Text search on the left page uses the clipped rect and narrowed bounds computed
                // above.
                leftResult = this.leftPage.findText(
                    leftRect, leftBounds,
                    -1, query);
            }

            // Check right page
            if (rightRect.intersect(pageRect)) {
                rightRect.left =
                    rightRect.left
                    - (getHeight() >> 1);
                rightRect.right =
                    rightRect.right
                    - (getHeight() >> 1);

                // Searched only when the right clip intersects pageRect; otherwise rightResult
                // stays the default.
                rightResult = rightPage.findText(
                    rightRect, rightBounds,
                    1, query);

                // Right-page match bounds are shifted toward spread coordinates the same way as
                // the link results.
                RectF bounds = rightResult.bounds;
                if (bounds != null) {
                    bounds.left += (float) this.leftPage.getHeight();
                    rightResult.bounds.right += (float) rightPage.getHeight();
                }
            }
        }

        // Prefer left result when found
        if (leftResult.inside) {
            return leftResult;
        }
        // The right result, even a default one, is returned with fallback set whenever the left
        // one is not inside.
        rightResult.fallback = true;
        return rightResult;
    }

    // Check if page has search result highlighted
    @Override
    public final boolean hasSearchResult() {
        if (rightPage != null) {
            // A spread reports a search result only when both of its pages do.
            return leftPage.hasSearchResult()
                   && rightPage.hasSearchResult();
        }
        return leftPage.hasSearchResult();
    }
}
