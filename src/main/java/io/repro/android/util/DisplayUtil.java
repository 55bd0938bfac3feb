/*
 * Provides size helpers for laying out views: converting dp to pixels, classifying the display by
 * its width, and scaling a content size to fill one dimension of a container while keeping its
 * aspect ratio. Dimensions is the plain width and height value that goes into and out of
 * scaleBounds, and isValid guards against zero or negative sizes.
 */
package io.repro.android.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import io.repro.android.DebugLog;

public class DisplayUtil {

    public static class Dimensions {

        /**
         * Only the constructor sets these; no member changes them afterwards.
         */
        private int mWidth, mHeight;

        public Dimensions(int width, int height) {
            mWidth = width;
            mHeight = height;
        }

        public static Dimensions empty() {
            return new Dimensions(0,0);
        }

        public int getHeight() {
            return mHeight;
        }

        public int getWidth() {
            return mWidth;
        }

        /**
         * Both sides must be strictly positive, so empty() is never valid.
         */
        public boolean isValid() {
            return mHeight > 0 && mWidth > 0;
        }

        @Override
        public String toString() {
            return "mWidth: " + mWidth + " mHeight: " + mHeight;
        }
    }

    public enum ScaleMode {
        FIT_TO_WIDTH_SCALE,//bounds で与えられた幅、高さのサイズで、中のコンテンツを max width にあわせてscale
        FIT_TO_HEIGHT_SCALE//bounds で与えられた幅、高さのサイズで、中のコンテンツを max height にあわせてscale
    }

    /**
     * @param dp A value in dp (density-independent pixels) unit. Which we need to convert into pixels
     * @return An int value to represent Pixels equivalent to dp according to device
     */
    public static int dpToPx(final Context context, final int dp) {
        // The result is rounded rather than truncated. At density 1.5, 5 dp gives 7.5 and becomes
        // 8 px; at density 2.0, 16 dp gives 32 px.
        final float density = context.getResources().getDisplayMetrics().density;
        return Math.round(density * dp);
    }

    /**
     * ディスプレイの幅を返す
     * @param display display instance
     * @return 幅 width
     */
    @SuppressLint("NewApi")
    private static int getDisplayWidth(Display display) {
        Point size = new Point();
        display.getSize(size);
        // The width reflects the current orientation, so it changes when the device rotates.
        return size.x;
    }

    /**
     * 与えられた bounds を scaleMode に従って対象のコンテナに合わせて scale する
     * @param bounds 中のメディアの表示したいサイズ
     * @param targetedContainer 対象のコンテナのサイズ
     * @param scaleMode 与えられたbounds内でwidthにあわせるのか、heightにあわせるのかのモード
     * @return scale後のサイズ
     */
    public static Dimensions scaleBounds(final Dimensions bounds, final Dimensions targetedContainer, ScaleMode scaleMode){
        switch(scaleMode){
            case FIT_TO_WIDTH_SCALE: {
                // Invalid input is returned unchanged instead of being scaled, which also avoids
                // dividing by a zero width.
                if(!bounds.isValid() || !targetedContainer.isValid()) {
                    DebugLog.logError("bounds for calculation were not valid");
                    return bounds;
                }

                // Example: bounds 400x300 in a container 800 wide give rate 2.0, so the result is
                // 800x600. The cast truncates, so 400x301 in a container 300 wide gives rate 0.75
                // and 300x225, since 225.75 is cut down.
                final float scaleRate = (float)targetedContainer.getWidth() / (float)bounds.getWidth();
                int newHeight = (int)(((float)bounds.getHeight() * scaleRate));
                return new Dimensions(targetedContainer.getWidth(),newHeight);
            }
            case FIT_TO_HEIGHT_SCALE:{
                if(!bounds.isValid() || !targetedContainer.isValid()) {
                    DebugLog.logError("bounds for calculation were not valid");
                    return bounds;
                }

                // Example: bounds 400x300 in a container 150 high give rate 0.5 and a result of
                // 200x150. The container width is not consulted, so the result can be wider than
                // the container.
                final float scaleRate = (float)targetedContainer.getHeight() / (float)bounds.getHeight();
                final int newWidth = (int)(((float)bounds.getWidth() * scaleRate));
                return new Dimensions(newWidth,targetedContainer.getHeight());
            }
            default:
                return Dimensions.empty();
        }
    }

    /**
     * @param context activity context
     * @return true if the display width is at least 720 pixels, otherwise false
     */
    public static boolean isTablet(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();
        // 720 is compared against the width in pixels, so the answer depends on orientation and
        // density.
        return getDisplayWidth(display) >= 720;
    }
}
