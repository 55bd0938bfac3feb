/*
 * Passes the pull distance and touch displacement unchanged to EdgeEffect.onPull.
 */
package app.task;

import android.widget.EdgeEffect;

public abstract class EdgeEffectHelper {
    public static void pull(EdgeEffect edgeEffect, float deltaDistance, float displacement) {
        edgeEffect.onPull(deltaDistance, displacement);
    }
}
