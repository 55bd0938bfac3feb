/*
 * Maps an api_xml article-group listing: a required head, an optional body, and inside the body a
 * request echo and a response holding the lists. Every RequestInfo field is optional, so absent
 * ones stay null, or 0 for count. ArticleListInfo gathers up to four independent lists. Any of
 * them may be missing and then stays null, so readers must null-check each one.
 */
package com.ralrorel.app.data.pojo;

import java.io.Serializable;
import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import lombok.Data;

@Root(name = "api_xml", strict = false)
@Data
public class ArticleGroupsList {
    @Element(name = "head")
    private Head mHead;

    @Element(name = "body", required = false)
    private Body mBody;

    @Data
    public static class Body {
        @Element(name = "request_info")
        private RequestInfo mRequestInfo;

        /**
         * Unlike the body, response_info is required here, so a body without it fails to parse.
         */
        @Element(name = "response_info")
        private ResponseInfo mResponseInfo;
    }

    @Data
    public static class RequestInfo {
        @Element(name = "bundling_option_id", required = false)
        private String mBundlingOptionId;

        /**
         * This is a primitive int, so an absent count reads as 0 rather than null.
         */
        @Element(name = "count", required = false)
        private int mCount;

        @Element(name = "order", required = false)
        private String mOrder;

        @Element(name = "movietype", required = false)
        private String mMovieType;

        @Element(name = "categoryid2", required = false)
        private String mCategoryId2;

        @Element(name = "categoryid1", required = false)
        private String mCategoryId1;

        @Element(name = "date", required = false)
        private String mDate;

        @Element(name = "date_month", required = false)
        private String mDateMonth;

        @Element(name = "menname", required = false)
        private String mMenName;

        @Element(name = "personalized_menname", required = false)
        private String mPersonalizedMenName;

        @Element(name = "mode", required = false)
        private String mMode;

        @Element(name = "mediaid", required = false)
        private String mMediaID;
    }

    @Data
    public static class ResponseInfo implements Serializable {
        @Element(name = "article_list_info", required = false)
        private ArticleListInfo mArticleListInfo;
    }

    @Data
    public static class ArticleListInfo implements Serializable {
        /**
         * These fields are public as well as having accessors, so callers can read the lists
         * directly.
         */
        @ElementList(name = "article_list", required = false)
        public ArrayList<Article> mArticle;

        @ElementList(name = "category_lv1_list", required = false)
        public ArrayList<CategoryLv1> mCategoryLv1List;

        @ElementList(name = "men_list", required = false)
        public ArrayList<Men> mMen;

        @ElementList(name = "oya_men_list", required = false)
        public ArrayList<OyaMen> mOyaMenList;

        /**
         * Stores the given list reference as it is, without copying, and accepts null.
         */
        public void setMen(ArrayList<Men> men) {
            mMen = men;
        }
    }

}
