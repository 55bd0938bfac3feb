/*
 * Maps an api_xml response whose response_info groups up to six optional sections: headline
 * articles, a youth news category with its articles, a movie article, summary boxes, recommended
 * level-two categories and level-one categories. Each section is reached through getBody, then
 * getResponseInfo, then its own getter. Any section missing from the XML comes back null, so
 * callers check each level before use. Only head must be present at the root.
 */
package com.ralrorel.app.data.pojo;

import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "api_xml", strict = false)
public class TopData {

    @Element(name = "head")
    private Head mHead;

    @Element(name = "body", required = false)
    private Body mBody;
    
    public Body getBody() {
        return mBody;
    }

    public Head getHead() {
        return mHead;
    }

    public static class Body {

        @Element(name = "request_info")
        private RequestInfo mRequestInfo;

        @Element(name = "response_info")
        private ResponseInfo mResponseInfo;

        public RequestInfo getRequestInfo() {
            return mRequestInfo;
        }

        public ResponseInfo getResponseInfo() {
            return mResponseInfo;
        }
    }

    public static class ResponseInfo {

        /**
         * Each of these six mappings is optional; a missing element leaves its field null rather
         * than an empty holder.
         */
        @Element(name = "headline", required = false)
        private HeadlineInfo mHeadlineInfo;

        @Element(name = "youth", required = false)
        private YouthInfo mYouthInfo;

        /**
         * The movie element is bound directly as a single Article, not as a holder with a list.
         */
        @Element(name = "movie", required = false)
        private Article mMovieInfo;

        @Element(name = "matomebox", required = false)
        private SummaryBoxInfo mSummaryBoxInfo;

        @Element(name = "recommend", required = false)
        private RecommendInfo mRecommendInfo;

        @Element(name = "category", required = false)
        private CategoryInfo mCategoryInfo;

        
        public HeadlineInfo getHeadlineInfo() {
            return mHeadlineInfo;
        }

        public YouthInfo getYouthInfo() {
            return mYouthInfo;
        }

        public Article getMovieInfo() {
            return mMovieInfo;
        }

        public SummaryBoxInfo getSummaryBoxInfo() {
            return mSummaryBoxInfo;
        }

        public RecommendInfo getRecommendInfo() {
            return mRecommendInfo;
        }

        public CategoryInfo getCategoryInfo() {
            return mCategoryInfo;
        }

        
    }

    public static class RequestInfo {

    }

    public static class HeadlineInfo {

        /**
         * Reuses the list-info type nested in ArticleGroupsList, so headline articles are mapped
         * by that same type.
         */
        @Element(name = "article_list_info", required = false)
        private ArticleGroupsList.ArticleListInfo mArticleListInfo;


        public ArticleGroupsList.ArticleListInfo getArticleListInfo() {
            return mArticleListInfo;
        }
    }
    public static class YouthInfo {

        @Element(name = "news_category_id", required = false)
        private String mCategoryId;

        @Element(name = "news_category_name", required = false)
        private String mCategoryName;


        /**
         * Kept as the raw string from the XML; nothing here turns it into a boolean.
         */
        @Element(name = "absent_flag", required = false)
        private String mAbsentFlag;

        /**
         * Public, and also returned by getArticleList, which hands out this same list object
         * rather than a copy.
         */
        @ElementList(name = "article_list", required = false)
        public ArrayList<Article> mArticleList;


        public String getAbsentFlag() {
            return mAbsentFlag;
        }

        public ArrayList<Article> getArticleList() {
            return mArticleList;
        }

        public String getCategoryId() {
            return mCategoryId;
        }

        public String getCategoryName() {
            return mCategoryName;
        }
    }

    public static class SummaryBoxInfo {
        /**
         * Read from a summary_box_list wrapper, and null rather than empty when the wrapper is
         * missing; the same holds for the two category lists below.
         */
        @ElementList(name = "summary_box_list", required = false)
        private ArrayList<SummaryBox> mSummaryBoxList;

        public ArrayList<SummaryBox> getSummaryBoxList() {
            return mSummaryBoxList;
        }
    }

    public static class RecommendInfo {
        @ElementList(name = "category_lv2_list", required = false)
        private ArrayList<CategoryLv2> categoryLv2List;

        public ArrayList<CategoryLv2> getCategoryLv2List() {
            return categoryLv2List;
        }


    }

    public static class CategoryInfo {

        @ElementList(name = "category_lv1_list", required = false)
        private ArrayList<CategoryLv1Simple> mCategoryLv1SimpleList;

        public ArrayList<CategoryLv1Simple> getCategoryLv1SimpleList() {
            return mCategoryLv1SimpleList;
        }
    }
}
