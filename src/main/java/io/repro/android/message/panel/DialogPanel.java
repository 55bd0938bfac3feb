/*
 * A dialog panel that reads eight colors from the panel JSON and overrides the matching
 * MessagePanel getters that would otherwise return 0. Each key is read on its own, so a missing or
 * badly formatted value changes only that color to its default. The defaults are a 70%-opaque
 * black window, a white dialog, dark grey 0x303030 text, and white labels on dark grey buttons.
 */
package io.repro.android.message.panel;

import android.graphics.Color;

import org.json.JSONObject;

public class DialogPanel extends MessagePanel {

    // default - 70% black
    private static final int DEFAULT_WINDOW_BG_COLOR = Color.argb(179, 0, 0, 0);
    private static final int DEFAULT_HEADER_TEXT_COLOR = Color.argb(0xff, 0x30, 0x30, 0x30);
    private static final int DEFAULT_BODY_TEXT_COLOR = Color.argb(0xff, 0x30, 0x30, 0x30);
    private static final int DEFAULT_CTA_BG_COLOR = Color.argb(0xff, 0x30, 0x30, 0x30);

    private final int windowBgColor;
    private final int dialogBgColor;
    private final int headerTextColor;
    private final int bodyTextColor;
    private final int ctaPrimaryTextColor;
    private final int ctaPrimaryBgColor;
    private final int ctaSecondaryTextColor;
    private final int ctaSecondaryBgColor;

    public DialogPanel(JSONObject panel, boolean interactive) {
        super(panel, interactive);

        // Missing keys and hex strings that fail to parse both give the default passed here.
        windowBgColor = readColor(panel, "window_bg_color", DEFAULT_WINDOW_BG_COLOR);
        dialogBgColor = readColor(panel, "dialog_bg_color", Color.WHITE);
        headerTextColor = readColor(panel, "header_text_color", DEFAULT_HEADER_TEXT_COLOR);
        bodyTextColor = readColor(panel, "body_text_color", DEFAULT_BODY_TEXT_COLOR);
        ctaPrimaryTextColor = readColor(panel, "cta_primary_text_color", Color.WHITE);
        ctaPrimaryBgColor = readColor(panel, "cta_primary_bg_color", DEFAULT_CTA_BG_COLOR);
        ctaSecondaryTextColor = readColor(panel, "cta_secondary_text_color", Color.WHITE);
        ctaSecondaryBgColor = readColor(panel, "cta_secondary_bg_color", DEFAULT_CTA_BG_COLOR);

    }

    @Override
    public int getBodyTextColor() {
        return bodyTextColor;
    }

    @Override
    public int getCtaPrimaryBgColor() {
        return ctaPrimaryBgColor;
    }

    @Override
    public int getCtaPrimaryTextColor() {
        return ctaPrimaryTextColor;
    }

    @Override
    public int getCtaSecondaryBgColor() {
        return ctaSecondaryBgColor;
    }

    @Override
    public int getCtaSecondaryTextColor() {
        return ctaSecondaryTextColor;
    }

    @Override
    public int getDialogBgColor() {
        return dialogBgColor;
    }

    @Override
    public int getHeaderTextColor() {
        return headerTextColor;
    }

    @Override
    public int getWindowBgColor() {
        return windowBgColor;
    }
}
