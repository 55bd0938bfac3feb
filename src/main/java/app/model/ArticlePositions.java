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
    public ArticlePositions(float[] r3, float[] r4, String str) {
        this.name = str;
        this.xs = r3;
        this.ys = r4;
        int length = r3.length;
        this.count = length;
        this.minX = r3[0];
        this.maxX = r3[0];
        this.minY = r4[0];
        this.maxY = r4[0];
        for (int i = 1; i < length; i++) {
            float x = r3[i];
            if (this.minX > x) {
                this.minX = x;
            }
            float minY = this.minY;
            float y = r4[i];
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
    public final boolean containsPoint(float f, float f2) {
        int j = this.count - 1;
        boolean z = false;
        for (int i = 0; i < this.count; i++) {
            float[] fArr = this.ys;
            float f3 = fArr[i];
            // An edge from vertex j to vertex i counts only when it straddles the line y = f2,
            // with one end strictly below and the other at or above. This also keeps the division
            // below from dividing by zero.
            if ((f3 < f2 && fArr[j] >= f2) || (fArr[j] < f2 && fArr[i] >= f2)) {
                float f4 = fArr[i];
                float[] fArr2 = this.xs;
                float f5 = fArr2[i];
                // interpolate receives the fraction (f2 - ys[i]) / (ys[j] - ys[i]) along the edge,
                // and z flips whenever its result is less than f.
                if (LayoutUtils.interpolate(fArr2[j], f5, (f2 - f4) / (fArr[j] - f4), f5) < f) {
                    z = !z;
                }
            }
            // j trails i by one and starts at the last vertex, so the closing edge from the last
            // vertex back to the first is tested as well.
            j = i;
        }
        return z;
    }

    /**
     * Each x becomes (x*f5 + i)*f3 + f and each y becomes (y*f6 + i2)*f4 + f2. For x = 2 with f5 =
     * 1.5, i = 1, f3 = 2 and f = 10, that gives (3 + 1)*2 + 10 = 18. The arrays are cloned first,
     * so the stored coordinates stay unchanged.
     */
    public final Path toPath(float f, int i, float f2, int i2, float f3, float f4, float f5, float f6) {
        float[] fArr = (float[]) this.xs.clone();
        float[] fArr2 = (float[]) this.ys.clone();
        for (int i3 = 0; i3 < this.count; i3++) {
            fArr[i3] = ((fArr[i3] * f5) + ((float) i)) * f3 + f;
            fArr2[i3] = ((fArr2[i3] * f6) + ((float) i2)) * f4 + f2;
        }
        Path path = new Path();
        path.moveTo(fArr[0], fArr2[0]);
        for (int i4 = 1; i4 < this.count; i4++) {
            path.lineTo(fArr[i4], fArr2[i4]);
        }
        // Drawing a line back to the first vertex closes the outline explicitly instead of calling
        // Path.close.
        path.lineTo(fArr[0], fArr2[0]);
        return path;
    }
}
