/*
 * Named request codes, each carrying a fixed int from 1 to 9 that getCode() returns.
 */
package com.ralrorel.app.data.enums;

public enum RequestCode {
    SelectMagnification(1),
    SettingDoLogout(2),
    SessionLogout(3),
    SelectStartApp(4),
    SelectSettingArea(5),
    SelectSettingQualityVideo(6),
    SelectSettingQualityShimen(7),
    SettingBackgroundDownload(8),
    SettingBackgroundDownloadTime(9);

    private final int mCode;

    /**
     * Codes are given explicitly, so reordering the constants leaves their values unchanged,
     * unlike ordinal().
     */
    RequestCode(int args) {
        mCode = args;
    }

    public int getCode() {
        return mCode;
    }
}
