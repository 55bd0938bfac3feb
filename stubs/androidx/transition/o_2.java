/* Stand-in for a transition property under an obfuscated name: moves a point property along a path as its fraction goes from 0 to 1 (what app/auth/ViewUtil.createPathAnimator uses before API 21). */
package androidx.transition;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.util.Property;

public class o_2<T> extends Property<T, Float> {
    private final Property<T, PointF> property;
    private final PathMeasure pathMeasure;
    private final float length;
    private final float[] position = new float[2];
    private final PointF point = new PointF();
    private float fraction;

    public o_2(Property<T, PointF> property, Path path) {
        super(Float.class, property.getName());
        this.property = property;
        this.pathMeasure = new PathMeasure(path, false);
        this.length = pathMeasure.getLength();
    }

    @Override
    public Float get(T object) {
        return fraction;
    }

    @Override
    public void set(T target, Float value) {
        fraction = value;
        pathMeasure.getPosTan(length * value, position, null);
        point.x = position[0];
        point.y = position[1];
        property.set(target, point);
    }
}
