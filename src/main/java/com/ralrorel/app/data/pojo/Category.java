/*
 * Maps the api_xml category response. A head is followed by a body whose request_info carries a
 * count and whose response_info wraps article_list_info, which holds the second-level categories
 * with their articles. Missing optional elements stay null, so callers must check body,
 * article_list_info and the list in turn.
 */
package com.ralrorel.app.data.pojo;

import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import lombok.Getter;

/**
 * カテゴリ
 */
@Getter
@Root(name = "api_xml", strict = false)
public class Category {

    @Element(name = "head")
    private Head mHead;

    @Element(name = "body", required = false)
    private Body mBody;

    @Getter
    public static class Body {

        @Element(name = "request_info")
        private RequestInfo mRequestInfo;

        @Element(name = "response_info")
        private ResponseInfo mResponseInfo;
    }

    @Getter
    public static class RequestInfo {
        /**
         * count is an int, so an absent element reads as 0.
         */
        @Element(name = "count", required = false)
        private int mCount;
    }

    @Getter
    public static class ResponseInfo {

        @Element(name = "article_list_info", required = false)
        private ArticleListInfo mArticleListInfo;
    }

    @Getter
    public static class ArticleListInfo {

        @ElementList(name = "category_lv2_list", required = false)
        private ArrayList<CategoryLv2> categoryLv2List;

    }
}
