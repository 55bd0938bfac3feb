/*
 * Mutable record of two rectangles plus text, alignment and padding, with text starting empty and
 * both flags starting false.
 */
package app.model;

import android.graphics.RectF;

public final class HitResult {
    public RectF bounds;
    public RectF targetBounds;
    public int type;
    public String text = "";
    public int pageIndex = 0;
    public boolean inside = false;
    public boolean fallback = false;

    public HitResult() {
    }
}
