/*
 * Six named tutorial screens, as plain constants with no attached data.
 */
package com.ralrorel.app.data.enums;

public enum TutorialScreen {
    CHOOSE_SHIMEN,
    VIEWER_SHIMEN,
    TOP_SCREEN_CATEGORY,
    CLIP_LIST,
    GROUP_DETAIL,
    GROUP_DETAIL_CLIP
}
