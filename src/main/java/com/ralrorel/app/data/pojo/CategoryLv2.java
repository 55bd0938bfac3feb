/*
 * Holds a second-level news category with its articles, as read by Simple XML. It has an id, full
 * and short names, a meta description, an absent flag kept as a string, and an Article list. Every
 * element is optional, so missing text stays null and a missing article_list leaves the list null.
 */
package com.ralrorel.app.data.pojo;

import java.io.Serializable;
import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Element(name = "category_lv2", required = false)
public class CategoryLv2 implements Serializable {

    @Element(name = "absent_flag", required = false)
    private String mAbsentFlag;

    @ElementList(name = "article_list", required = false)
    private ArrayList<Article> mArticleList;

    @Element(name = "news_category_id", required = false)
    private String mCategoryId;

    @Element(name = "news_category_name", required = false)
    private String mCategoryName;

    @Element(name = "news_category_name_short", required = false)
    private String mCategoryNameShort;

    @Element(name = "meta_description_lv2", required = false)
    private String mMetaDescriptionLv2;

}
