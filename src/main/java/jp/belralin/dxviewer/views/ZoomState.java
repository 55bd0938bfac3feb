/*
 * Mutable transform values, with scales and offsets starting at 1 and rotation at 0. toString
 * appends the offsets and scales but not the rotation.
 */
package jp.belralin.dxviewer.views;

public final class ZoomState {
    public float rotation;

    public float offsetX;

    public float offsetY;

    public float scaleX;
    public float scaleY;

    public ZoomState() {
        super();
        this.scaleY = 1f;
        this.scaleX = 1f;
        this.offsetX = 1f;
        this.offsetY = 1f;
    }

    @Override
    public String toString() {
        return super.toString() + " " + this.offsetX + " " + this.offsetY + " " + this.scaleX + " " + this.scaleY;
    }
}
