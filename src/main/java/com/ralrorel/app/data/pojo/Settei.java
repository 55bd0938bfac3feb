/*
 * Holds one keyword entry bound from XML by the Simple framework: a keyword, its number, an
 * integer status and a nested list of level-two category settings. Every mapping is optional, so
 * an absent element leaves its field null or 0, and the setters let code build or change an entry
 * before it is written out again.
 */
package com.ralrorel.app.data.pojo;

import java.io.Serializable;
import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

@Element(name = "settei", required = false)
public class Settei implements Serializable {

    /**
     * Bound to a category_lv2_list wrapper element, and stays null rather than empty when that
     * element is missing.
     */
    @ElementList(name = "category_lv2_list", required = false)
    private ArrayList<CategoryLv2Settei> mCategoryLv2SetteiList;

    @Element(name = "keyword", required = false)
    private String mKeyword;

    @Element(name = "settei_no", required = false)
    private int mSetteiNo;

    @Element(name = "status", required = false)
    private int mStatus;

    public ArrayList<CategoryLv2Settei> getCategoryLv2SetteiList() {
        return mCategoryLv2SetteiList;
    }

    public String getKeyword() {
        return mKeyword;
    }

    public int getSetteiNo() {
        return mSetteiNo;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setCategoryLv2SetteiList(ArrayList<CategoryLv2Settei> categoryLv2SetteiList) {
        mCategoryLv2SetteiList = categoryLv2SetteiList;
    }

    public void setKeyword(String keyword) {
        mKeyword = keyword;
    }

    public void setSetteiNo(int setteiNo) {
        mSetteiNo = setteiNo;
    }

    public void setStatus(int status) {
        mStatus = status;
    }
}
