/*
 * Adjusts a view's layout parameters (width, size, margins) and its background, doing nothing when
 * the view is null. Each setter edits the current LayoutParams and hands them back through
 * setLayoutParams, which makes the view request a new layout; editing the fields alone would not.
 */
package io.repro.android.util;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import io.repro.android.DebugLog;

public class ViewUtil {

    public static void setWidth(View v, int width) {
        if (v == null) {
            DebugLog.logError("v should not be null");
            return;
        }

        // Assumes the view already has LayoutParams; width is in pixels or a constant such as
        // MATCH_PARENT.
        ViewGroup.LayoutParams params = v.getLayoutParams();
        params.width = width;
        v.setLayoutParams(params);
    }

    public static void setMargins(View v, int left, int top, int right, int bottom) {
        if (v == null) {
            DebugLog.logError("v should not be null");
            return;
        }

        // Only MarginLayoutParams carry margins, so a view whose params are another type is left
        // unchanged and an error is logged.
        if (!(v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            DebugLog.logError("the LayoutParams of v should be ViewGroup.MarginLayoutParams");
            return;
        }

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        params.leftMargin = left;
        params.topMargin = top;
        params.rightMargin = right;
        params.bottomMargin = bottom;
        v.setLayoutParams(params);
    }

    public static void setSize(View v, Point size) {
        if (v == null) {
            DebugLog.logError("v should not be null");
            return;
        }

        ViewGroup.LayoutParams params = v.getLayoutParams();
        params.width = size.x;
        params.height = size.y;
        v.setLayoutParams(params);
    }

    @SuppressLint("NewApi")
    public static void setBackground(View view, Drawable drawable) {
        // Unlike the other setters, a null view is skipped here without logging.
        if (view == null) {
            return;
        }

        view.setBackground(drawable);
    }
}
