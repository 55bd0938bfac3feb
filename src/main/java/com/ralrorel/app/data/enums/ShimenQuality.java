/*
 * Two quality levels whose int codes run opposite to declaration order, with HIGH as 2.
 */
package com.ralrorel.app.data.enums;

public enum ShimenQuality {
    HIGH,
    STANDARD;

    public static final int CODE_HIGH = 2;
    public static final int CODE_STANDARD = 1;
}
