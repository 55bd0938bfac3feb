/*
 * Tab layout that measures the screen width while it is constructed and, through reflection, sets
 * TabLayout's private minimum width for scrollable tabs to a quarter of that width. The screen
 * size comes from up to three Display queries, and each later query is used only when the one
 * before it gave a zero dimension.
 */
package com.ralrorel.app.view;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.google.android.material.tabs.TabLayout;

import java.lang.reflect.Field;

public class FixedScrollableTabLayout extends TabLayout {

    public FixedScrollableTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        int[] deviceScreenDimens = new int[2];
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        deviceScreenDimens[0] = point.x;
        deviceScreenDimens[1] = point.y;

        // Falls back to the display metrics when getSize reported a zero width or height.
        if (deviceScreenDimens[0] == 0 || deviceScreenDimens[1] == 0) {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            display.getMetrics(displaymetrics);
            deviceScreenDimens[0] = displaymetrics.widthPixels;
            deviceScreenDimens[1] = displaymetrics.heightPixels;
        }

        // Last fallback: the Display's own width and height getters.
        if (deviceScreenDimens[0] == 0 || deviceScreenDimens[1] == 0) {
            deviceScreenDimens[0] = display.getWidth();
            deviceScreenDimens[1] = display.getHeight();
        }

        final int widthPixels = deviceScreenDimens[0];
        // Each scrollable tab is at least a quarter of the screen width.
        Field field;
        try {
            // Looked up by its private name on TabLayout. If the field is not found or cannot be
            // written, the exception is only printed and tabs keep TabLayout's default minimum
            // width.
            field = TabLayout.class.getDeclaredField("mScrollableTabMinWidth");
            field.setAccessible(true);
            // Integer division, so a 1080 px wide screen gives a 270 px minimum. This runs after
            // super(), so it overwrites any value TabLayout assigned during its own construction.
            field.set(this, widthPixels / 4);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
