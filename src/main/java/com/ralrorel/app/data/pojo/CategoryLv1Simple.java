/*
 * Holds a lighter first-level category for the hamburger menu. It has an id, name, URL and a list
 * of CategoryLv2Hamburger entries in place of full CategoryLv2 ones.
 */
package com.ralrorel.app.data.pojo;

import java.io.Serializable;
import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

import lombok.Getter;
import lombok.Setter;

/**
 * ハンバーガーボタン用
 */
@Getter
@Setter
@Element(name = "category_lv1", required = false)
public class CategoryLv1Simple implements Serializable {

    @Element(name = "news_category_id", required = false)
    private String mCategoryId;

    @ElementList(name = "category_lv2_list", required = false)
    private ArrayList<CategoryLv2Hamburger> mCategoryLv2List;

    @Element(name = "news_category_name", required = false)
    private String mCategoryName;

    @Element(name = "news_category_url", required = false)
    private String mCategoryUrl;

    /**
     * Returns the mCategoryLv2List field itself, not a copy. It is null when category_lv2_list was
     * absent.
     */
    public ArrayList<CategoryLv2Hamburger> getCategoryLv2ShortList() {
        return mCategoryLv2List;
    }

}
