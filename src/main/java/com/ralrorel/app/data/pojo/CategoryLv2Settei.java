/*
 * Holds one second-level news category setting. Simple XML reads it from a <category_lv2> element
 * in which each of the five children is optional. Plain getters and setters expose each value, and
 * the class is Serializable, so an instance can be passed or stored as a whole.
 */
package com.ralrorel.app.data.pojo;

import java.io.Serializable;

import org.simpleframework.xml.Element;

/**
 * 記事カテゴリ設定変更用POJO
 */
@Element(name = "category_lv2", required = false)
public class CategoryLv2Settei implements Serializable {

    @Element(name = "news_category_id", required = false)
    private String mCategoryId;//カテゴリID

    @Element(name = "news_category_name", required = false)
    private String mCategoryName;//カテゴリー名

    /**
     * The three ints keep their default 0 when their element is absent, because every mapping here
     * is optional. A missing status, selected or auto-collection element therefore reads the same
     * as an explicit 0.
     */
    @Element(name = "data_status", required = false)
    private int mDataStatus;//データステータス

    @Element(name = "selected", required = false)
    private int mSelected;//選択フラグ

    @Element(name = "auto_collection_flag", required = false)
    private int mAutoCollectionFlag;//自動収集フラグ

    public int getAutoCollectionFlag() {
        return mAutoCollectionFlag;
    }

    public String getCategoryId() {
        return mCategoryId;
    }

    public String getCategoryName() {
        return mCategoryName;
    }

    public int getDataStatus() {
        return mDataStatus;
    }

    public int getSelected() {
        return mSelected;
    }

    public void setAutoCollectionFlag(int autoCollectionFlag) {
        mAutoCollectionFlag = autoCollectionFlag;
    }

    public void setCategoryId(String categoryId) {
        mCategoryId = categoryId;
    }

    public void setCategoryName(String categoryName) {
        mCategoryName = categoryName;
    }

    public void setDataStatus(int dataStatus) {
        mDataStatus = dataStatus;
    }

    public void setSelected(int selected) {
        mSelected = selected;
    }
}
