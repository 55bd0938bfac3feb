/*
 * Holds a second-level category for the hamburger menu. It has an id, name, URL, an absent flag
 * and the nested category_lv1_1 element, which carries the id and name of a first-level category.
 * Every element is optional, and missing ones stay null.
 */
package com.ralrorel.app.data.pojo;

import java.io.Serializable;

import org.simpleframework.xml.Element;

import lombok.Getter;
import lombok.Setter;

/**
 * ハンバーガーボタン用
 */
@Getter
@Setter
@Element(name = "category_lv2", required = false)
public class CategoryLv2Hamburger implements Serializable {

    @Element(name = "news_category_absent_flag", required = false)
    private String mCategoryAbsentFlag;

    @Element(name = "news_category_id", required = false)
    private String mCategoryId;

    /**
     * category_lv1_1
     */
    @Element(name = "category_lv1_1", required = false)
    private Category_Lv1_1 mCategoryLv1_1;

    /**
     * _category_lv1_1
     */
    @Getter
    public static class Category_Lv1_1 implements Serializable {

        /**
         * Both fields here come from inside category_lv1_1, not from the surrounding category_lv2
         * element.
         */
        @Element(name = "news_category_id", required = false)
        private String mCategoryId;

        @Element(name = "news_category_name", required = false)
        private String mCategoryName;

    }

    @Element(name = "news_category_name", required = false)
    private String mCategoryName;

    /**
     * Reads the news_category_url element.
     */
    @Element(name = "news_category_url", required = false)
    private String mCategoryNameUrl;

}
