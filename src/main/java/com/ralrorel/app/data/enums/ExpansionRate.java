/*
 * Three expansion sizes, each carrying a display label returned by getDisplayName().
 */
package com.ralrorel.app.data.enums;

public enum ExpansionRate {
    LARGE("大"),
    MEDIUM("中"),
    SMALL("小");

    /**
     * These int codes are not linked to the constants, and ordinal() would give 0 to 2 instead.
     */
    public final static int CODE_LARGE = 1;
    public final static int CODE_MEDIUM = 2;
    public final static int CODE_SMALL = 3;

    private final String mDisplayName;

    ExpansionRate(String displayName) {
        mDisplayName = displayName;
    }

    public String getDisplayName() {
        return mDisplayName;
    }
}
