/*
 * Maps an <api_xml> clip response: a required <head> plus an optional <body> whose request and
 * response sections are nested static classes. The top-level article, category, count, page and
 * token getters reach through mBody.mResponseInfo. All of them but getCountInfo catch
 * NullPointerException, so a reply without a body or response section yields an empty list or null
 * instead of throwing. strict = false lets the parser skip elements not mapped here.
 */
package com.ralrorel.app.data.pojo;

import com.ralrorel.app.data.CategoryModel;

import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "api_xml", strict = false)
public class Clip {

    @Element(name = "head")
    private Head mHead;

    @Element(name = "body", required = false)
    private Body mBody;

    /**
     * Returns the parsed list only when count_info reports a positive count. Otherwise it stores
     * and returns a new empty list, so a count of 0 gives an empty list even if article_list was
     * parsed. A missing body, response_info or count_info ends in the catch, which returns a fresh
     * list that is not stored.
     */
    public ArrayList<Article> getArticleList() {
        try{
            if(mBody.mResponseInfo.mCountInfo.getCount() > 0){
                return mBody.mResponseInfo.mArticleList;
            }
            // Storing the new list means later calls return this same object while the count stays
            // 0.
            mBody.mResponseInfo.mArticleList = new ArrayList<>();
            return mBody.mResponseInfo.mArticleList;
        }catch(NullPointerException e){
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    public Body getBody() {
        return mBody;
    }

    /**
     * スピナー用のカテゴリーリストを生成して返す
     * @return ArrayList
     */
    public ArrayList<CategoryModel> getCategoryList(){
        final ArrayList<CategoryModel> categoryList = new ArrayList<>();
        try{
            // A null category_list leaves the result empty; a missing body or response_info is
            // caught below and also yields the empty list.
            if(mBody.mResponseInfo.mCategoryList != null){
                if(mBody.mResponseInfo.mCategoryList.size() > 0){
                    for (Body.ResponseInfo.Category category : mBody.mResponseInfo.mCategoryList) {
                        // The first argument is the list size before the add, so entries are
                        // numbered 0, 1, 2 in XML order; with three categories the third gets 2.
                        categoryList.add(new CategoryModel(categoryList.size(),category.getNewsCategoryId(),category.getNewsCategoryNameShort()));
                    }
                }
            }
        }catch (NullPointerException e){
            e.printStackTrace();
        }

        return categoryList;
    }

    /**
     * Unlike the other getters this one does not catch. It throws NullPointerException when body
     * or response_info is missing, and returns null when only count_info is absent.
     */
    public Body.ResponseInfo.CountInfo getCountInfo() {
        return mBody.mResponseInfo.mCountInfo;
    }

    public Head getHead() {
        return mHead;
    }

    /**
     * Returns null both when page_info is absent and when body or response_info is missing.
     */
    public Body.ResponseInfo.PageInfo getPageInfo() {
        try{
            return mBody.mResponseInfo.mPageInfo;
        }catch (NullPointerException e){
            e.printStackTrace();
        }

        return null;
    }

    /**
     * トークンを返す. NullPointerに備える
     * @return String Token
     */
    public String getToken(){
        // The token is an attribute of response_info, not a child element; null comes back whether
        // the attribute or any enclosing element is missing.
        try{
            return mBody.mResponseInfo.mToken;
        }catch (NullPointerException e){
            e.printStackTrace();
        }
        return null;
    }

    public static class Body{

        /**
         * The body itself may be absent, but when present both request_info and response_info are
         * required, so a body lacking either fails the parse.
         */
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

        public static class RequestInfo{
            /**
             * count and page keep 0 and keyword stays null when their elements are missing.
             */
            @Element(name = "count", required = false)
            private int mCount;//表示件数

            @Element(name = "page",required = false)
            private int mPage;

            @Element(name = "keyword", required = false)
            private String mKeyword;

            public int getCount() {
                return mCount;
            }

            public String getKeyword() {
                return mKeyword;
            }

            public int getPage() {
                return mPage;
            }
        }

        public static class ResponseInfo{

            @Attribute(name = "token", required = false)
            private String mToken;//トークン

            @Element(name = "count_info", required = false)
            private CountInfo mCountInfo;

            @ElementList(name = "article_list", required = false)
            private ArrayList<Article> mArticleList;//記事リスト

            @ElementList(name = "category_list", required = false)
            private ArrayList<Category> mCategoryList;//記事カテゴリーリスト

            @Element(name = "page_info", required = false)
            private PageInfo mPageInfo;

            public ArrayList<Article> getArticleList() {
                return mArticleList;
            }

            public ArrayList<Category> getCategoryList() {
                return mCategoryList;
            }

            public CountInfo getCountInfo() {
                return mCountInfo;
            }

            public PageInfo getPageInfo() {
                return mPageInfo;
            }

            public String getToken() {
                return mToken;
            }

            /**
             * ResponseInfo
             */
            public static class CountInfo{
                /**
                 * count and max are required, so a count_info lacking either fails the parse;
                 * remain stays 0 when absent.
                 */
                @Element(name = "count")
                private int mCount;

                @Element(name = "remain", required = false)
                private int mRemain;

                @Element(name = "max")
                private int mMax;

                public int getCount() {
                    return mCount;
                }

                public int getMax() {
                    return mMax;
                }

                public int getRemain() {
                    return mRemain;
                }
            }

            /**
             * ResponseInfo
             */
            public static class Category{

                /**
                 * All three children are required for each category entry.
                 */
                @Element(name = "news_category_id")
                private String mNewsCategoryId;

                @Element(name = "article_count")
                private int mArticleCount;

                @Element(name = "news_category_name_short")
                private String mNewsCategoryNameShort;

                public int getArticleCount() {
                    return mArticleCount;
                }

                public String getNewsCategoryId() {
                    return mNewsCategoryId;
                }

                public String getNewsCategoryNameShort() {
                    return mNewsCategoryNameShort;
                }
            }

            public static class PageInfo{

                /**
                 * page, count, maxpage and maxcount are required; only keyword may be absent and
                 * then reads null.
                 */
                @Element(name = "page")
                private int mPage;

                @Element(name = "count")
                private int mCount;

                @Element(name = "maxpage")
                private int mMaxPage;

                @Element(name = "maxcount")
                private int mMaxCount;

                @Element(name = "keyword", required = false)
                private String mKeyword;

                public int getCount() {
                    return mCount;
                }

                public int getMaxCount() {
                    return mMaxCount;
                }

                public int getMaxPage() {
                    return mMaxPage;
                }

                public int getPage() {
                    return mPage;
                }

                public String getKeyword() {
                    return mKeyword;
                }
            }
        }
    }
}
