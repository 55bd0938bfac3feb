/*
 * Describes one region entry with its internal name, display label and parent region name. Simple
 * XML fills it, and code can also set it. Each element is optional and leaves null when absent.
 */
package com.ralrorel.app.data.pojo;

import java.io.Serializable;

import org.simpleframework.xml.Element;

/**
 * 地域フィルタ設定で使う地域情報
 */
@Element(name = "regional_men")
public class RegionalMen implements Serializable {

    // 地域名
    @SuppressWarnings("unused")
    @Element(name = "men_name", required = false)
    private String mMenName;

    // 地域名(表示用)
    @SuppressWarnings("unused")
    @Element(name = "men_name_display", required = false)
    private String mMenNameDisplay;

    // 親地域名
    @SuppressWarnings("unused")
    @Element(name = "parent_men_name", required = false)
    private String mParentMenName;

    public String getMenName() {
        return mMenName;
    }

    /**
     * Separate from getMenName: this holds the men_name_display text, so display and matching can
     * use different strings.
     */
    public String getMenNameDisplay() {
        return mMenNameDisplay;
    }

    public String getParentMenName() {
        return mParentMenName;
    }

    public void setMenName(String menName) {
        mMenName = menName;
    }

    public void setMenNameDisplay(String menNameDisplay) {
        mMenNameDisplay = menNameDisplay;
    }

    public void setParentMenName(String parentMenName) {
        mParentMenName = parentMenName;
    }
}
