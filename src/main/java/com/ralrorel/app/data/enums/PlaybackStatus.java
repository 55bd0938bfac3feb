/*
 * Two playback states with no attached data.
 */
package com.ralrorel.app.data.enums;

public enum PlaybackStatus {
    PLAYING,
    PAUSED
}
