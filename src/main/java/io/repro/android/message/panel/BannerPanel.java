/*
 * A banner panel with its own window background and body text colors read from the panel JSON.
 * Every other color getter keeps MessagePanel's value of 0.
 */
package io.repro.android.message.panel;

import android.graphics.Color;

import org.json.JSONObject;

public class BannerPanel extends MessagePanel {

    // default - 95% grey
    private static final int DEFAULT_WINDOW_BG_COLOR = Color.argb(242, 0x1c, 0x1c, 0x1c);
    private final int windowBgColor;
    private final int bodyTextColor;

    public BannerPanel(JSONObject panel, boolean interactive) {
        super(panel, interactive);

        windowBgColor = readColor(panel, "window_bg_color", DEFAULT_WINDOW_BG_COLOR);
        bodyTextColor = readColor(panel, "body_text_color", Color.WHITE);
    }

    @Override
    public int getBodyTextColor() {
        return bodyTextColor;
    }

    @Override
    public int getWindowBgColor() {
        return windowBgColor;
    }
}
