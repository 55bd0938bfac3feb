/*
 * Carries a keyword entry for the settei element with a single categoryid2 string instead of
 * Settei's nested list, and reads its number from setting_no rather than settei_no. All four
 * mappings are optional, so missing elements give null strings and 0 integers, and the getters and
 * setters only move values in and out of the fields.
 */
package com.ralrorel.app.data.pojo;

import java.io.Serializable;

import org.simpleframework.xml.Element;

@Element(name = "settei", required = false)
public class SetteiSet implements Serializable {

    @Element(name = "categoryid2", required = false)
    private String mCategoryId2;

    @Element(name = "keyword", required = false)
    private String mKeyword;

    @Element(name = "setting_no", required = false)
    private int mSettingNo;

    @Element(name = "status", required = false)
    private int mStatus;

    public String getCategoryId2() {
        return mCategoryId2;
    }

    public String getKeyword() {
        return mKeyword;
    }

    public int getSettingNo() {
        return mSettingNo;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setCategoryId2(String categoryId2) {
        mCategoryId2 = categoryId2;
    }

    public void setKeyword(String keyword) {
        mKeyword = keyword;
    }

    public void setSettingNo(int settingNo) {
        mSettingNo = settingNo;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

}
