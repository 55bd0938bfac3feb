package io.repro.android;

import android.graphics.Point;
import android.util.DisplayMetrics;

/**
 * The size of the device's screen in pixels, for the session context.
 */
final class ScreenInfo {
    private static final ScreenInfo instance = new ScreenInfo();

    static ScreenInfo getInstance() {
        return instance;
    }

    Point getSize() {
        DisplayMetrics metrics = ReproUtils.getApplication().getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }
}
