/*
 * Maps each web page kind to three Android string resource ids: a screen title, a screen-name
 * string and a URL. Each page kind comes in three variants, plain, _STG and _DEV. The three
 * variants share the title and screen-name ids and differ only in the URL resource. The enum holds
 * ids rather than text, so callers must resolve them through resources before display or loading.
 */
package com.ralrorel.app.data.enums;

import com.ralrorel.app.R;

public enum WebViewType {
    HELP(R.string.web_view_screen_title, R.string.ga_web_view_help_screen_name, R.string.url_help),
    HELP_STG(R.string.web_view_screen_title, R.string.ga_web_view_help_screen_name, R.string.url_help_stg),
    HELP_DEV(R.string.web_view_screen_title, R.string.ga_web_view_help_screen_name, R.string.url_help_dev),
    TERM_OF_USE(R.string.term_of_use_screen_title, R.string.ga_web_view_term_of_use_screen_name, R.string.url_term_of_use),
    TERM_OF_USE_STG(R.string.term_of_use_screen_title, R.string.ga_web_view_term_of_use_screen_name, R.string.url_term_of_use_stg),
    TERM_OF_USE_DEV(R.string.term_of_use_screen_title, R.string.ga_web_view_term_of_use_screen_name, R.string.url_term_of_use_dev),
    PRIVACY_POLICY(R.string.privacy_policy_screen_title, R.string.ga_web_view_privacy_policy_screen_name, R.string.url_privacy_policy),
    PRIVACY_POLICY_STG(R.string.privacy_policy_screen_title, R.string.ga_web_view_privacy_policy_screen_name, R.string.url_privacy_policy_stg),
    PRIVACY_POLICY_DEV(R.string.privacy_policy_screen_title, R.string.ga_web_view_privacy_policy_screen_name, R.string.url_privacy_policy_dev),
    FAQ(R.string.faq_screen_title, R.string.ga_web_view_faq_screen_name, R.string.url_faq),
    FAQ_STG(R.string.faq_screen_title, R.string.ga_web_view_faq_screen_name, R.string.url_faq_stg),
    FAQ_DEV(R.string.faq_screen_title, R.string.ga_web_view_faq_screen_name, R.string.url_faq_dev),
    HOW_TO(R.string.how_to_screen_title, R.string.ga_web_view_how_to_screen_name, R.string.url_how_to),
    HOW_TO_STG(R.string.how_to_screen_title, R.string.ga_web_view_how_to_screen_name, R.string.url_how_to_stg),
    HOW_TO_DEV(R.string.how_to_screen_title, R.string.ga_web_view_how_to_screen_name, R.string.url_how_to_dev);

    /**
     * These are R resource ids, not the strings themselves, and stay valid only as long as the
     * generated R class matches.
     */
    private final int mScreenTitleId;
    private final int mGaScreenNameId;
    private final int mUrlResId;

    /**
     * Arguments are title, screen name and URL in that order. All three are int, so swapping two
     * compiles silently.
     */
    WebViewType(int screenTitleId, int gaScreenNameId, int urlResId) {
        mScreenTitleId = screenTitleId;
        mGaScreenNameId = gaScreenNameId;
        mUrlResId = urlResId;
    }

    public int getGaScreenNameId() {
        return mGaScreenNameId;
    }

    public int getScreenTitleId() {
        return mScreenTitleId;
    }

    /**
     * This is the only getter whose value differs between the plain, _STG and _DEV variants of the
     * same page.
     */
    public int getUrlResId() {
        return mUrlResId;
    }
}
