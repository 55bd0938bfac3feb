/*
 * The kinds of alert that ActivityHelper shows; the hosting screen's onButtonClick dispatches on
 * them, some screens by ordinal, so the order of the constants is fixed: 4 MESSAGE, 5
 * CONFIRM_APP_EXIT, 10 ALERT_MOVE_TO_LOGIN (the session-expired alert), 11 MESSAGE_LIMIT_RELEASE,
 * 17 and 18 the auto-collect confirms.
 */
package com.ralrorel.app.dialog;

public enum AlertType {
    DEFAULT,
    ORANGE_BTN_MSG,
    ERROR,
    MESSAGE_LIMIT_RELEASE_LOGIN,
    MESSAGE,
    CONFIRM_APP_EXIT,
    MESSAGE_NON_PAYMENT,
    MESSAGE_LIMIT_RELEASE_SECOND,
    CONFIRM_DELETE_CLIP,
    CONFIRM_LOGOUT,
    ALERT_MOVE_TO_LOGIN,
    MESSAGE_LIMIT_RELEASE,
    CONFIRM_NEWSPAPER_DELETE,
    ALERT_OVER_CACHE_CAPACITY,
    ALERT_LOGOUT_SUCCESS,
    CONFIRM_CANCEL_SAVE_SETTING_BOOK,
    CONFIRM_CANCEL_SAVE_SETTING_AUTO_ARTICLE_COLLECT,
    CONFIRM_CLIP_AUTO_ARTICLE_COLLECT,
    CONFIRM_REMOVE_AUTO_ARTICLE_COLLECT,
    CONFIRM_DELETE_HUMAN_DB_BOOKMARK;

    public static AlertType[] allValues() {
        return values();
    }
}
