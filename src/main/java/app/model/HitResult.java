/*
 * Mutable record of two rectangles plus text, alignment and padding, with text starting empty and
 * both flags starting false.
 */
package app.model;

import android.graphics.RectF;

public final class HitResult {
    public RectF bounds;
    public RectF clip;
    public int alignment;
    public String text = "";
    public int padding = 0;
    public boolean visible = false;
    public boolean selected = false;

    public HitResult() {
    }
}
