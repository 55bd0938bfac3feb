/*
 * Holds a polygon as parallel x and y arrays, with a bounding box computed once at construction.
 * containsPoint tests a point against the polygon in its own coordinates. toPath maps every vertex
 * through a scale, offset, scale, offset transform and builds an Android Path closed back to the
 * first vertex. The arrays are kept by reference, so count and the bounds describe them only as
 * they were when the object was built.
 */
package app.model;

import android.graphics.Path;

import layout.LayoutUtils;

public final class ArticlePositions {
    public final int count;
    public final String name;
    public final float[] xs;
    public final float[] ys;
    public float minX;
    public float maxX;
    public float minY;
    public float maxY;

    /**
     * Both arrays must be non-empty, and ys must be at least as long as xs, because count comes
     * from xs alone. An empty xs fails at index 0.
     */
    public ArticlePositions(float[] xs, float[] ys, String name) {
        this.name = name;
        this.xs = xs;
        this.ys = ys;
        int length = xs.length;
        this.count = length;
        this.minX = xs[0];
        this.maxX = xs[0];
        this.minY = ys[0];
        this.maxY = ys[0];
        for (int i = 1; i < length; i++) {
            float x = xs[i];
            if (this.minX > x) {
                this.minX = x;
            }
            float minY = this.minY;
            float y = ys[i];
            if (minY > y) {
                this.minY = y;
            }
            if (this.maxX < x) {
                this.maxX = x;
            }
            if (this.maxY < y) {
                this.maxY = y;
            }
        }
    }

    // even-odd test: counts polygon edges crossed by a ray from the point
    public final boolean containsPoint(float x, float y) {
        int j = this.count - 1;
        boolean inside = false;
        for (int i = 0; i < this.count; i++) {
            float[] ys = this.ys;
            // An edge from vertex j to vertex i counts only when it straddles the horizontal line
            // through y, with one end strictly below and the other at or above. This also keeps the
            // division below from dividing by zero.
            if ((ys[i] < y && ys[j] >= y) || (ys[j] < y && ys[i] >= y)) {
                float yi = ys[i];
                float[] xs = this.xs;
                float xi = xs[i];
                // interpolate receives the fraction (y - ys[i]) / (ys[j] - ys[i]) along the edge,
                // and inside flips whenever its result is less than x.
                if (LayoutUtils.interpolate(xs[j], xi, (y - yi) / (ys[j] - yi), xi) < x) {
                    inside = !inside;
                }
            }
            // j trails i by one and starts at the last vertex, so the closing edge from the last
            // vertex back to the first is tested as well.
            j = i;
        }
        return inside;
    }

    /**
     * Each x becomes (x*innerScaleX + offsetX)*scaleX + left and each y becomes
     * (y*innerScaleY + offsetY)*scaleY + top. For x = 2 with innerScaleX = 1.5, offsetX = 1,
     * scaleX = 2 and left = 10, that gives (3 + 1)*2 + 10 = 18. The arrays are cloned first,
     * so the stored coordinates stay unchanged.
     */
    public final Path toPath(float left, int offsetX, float top, int offsetY, float scaleX, float scaleY, float innerScaleX, float innerScaleY) {
        float[] pathXs = this.xs.clone();
        float[] pathYs = this.ys.clone();
        for (int i = 0; i < this.count; i++) {
            pathXs[i] = ((pathXs[i] * innerScaleX) + ((float) offsetX)) * scaleX + left;
            pathYs[i] = ((pathYs[i] * innerScaleY) + ((float) offsetY)) * scaleY + top;
        }
        Path path = new Path();
        path.moveTo(pathXs[0], pathYs[0]);
        for (int i = 1; i < this.count; i++) {
            path.lineTo(pathXs[i], pathYs[i]);
        }
        // Drawing a line back to the first vertex closes the outline explicitly instead of calling
        // Path.close.
        path.lineTo(pathXs[0], pathYs[0]);
        return path;
    }
}
