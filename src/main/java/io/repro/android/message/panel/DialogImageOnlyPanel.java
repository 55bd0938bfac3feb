/*
 * An image-only dialog panel that reads just its window background color and falls back to a
 * 70%-opaque black. Every other color getter returns 0.
 */
package io.repro.android.message.panel;

import android.graphics.Color;

import org.json.JSONObject;

public class DialogImageOnlyPanel extends MessagePanel {

    // 70% black
    private static final int DEFAULT_WINDOW_BG_COLOR = Color.argb(179, 0, 0, 0);


    private final int windowBgColor;

    public DialogImageOnlyPanel(JSONObject panel, boolean interactive) {
        super(panel, interactive);

        windowBgColor = readColor(panel, "window_bg_color", DEFAULT_WINDOW_BG_COLOR);
    }

    @Override
    public int getWindowBgColor() {
        return windowBgColor;
    }
}
