/*
 * Maps the article search API response: the request echo of keyword, count and page, and the
 * response with paging totals and the article list. Callers walk getBody and getResponseInfo, then
 * read getPageInfo or getArticleList. Head is required and body optional, so getBody may be null.
 * ResponseInfo is Serializable while the root and request classes are not.
 */
package com.ralrorel.app.data.pojo;

import java.io.Serializable;
import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * 記事検索APIのルート
 */
@Root(name = "api_xml", strict = false)
public class SearchResult {

    @SuppressWarnings("unused")
    @Element(name = "head")
    private Head mHead;

    @SuppressWarnings("unused")
    @Element(name = "body", required = false)
    private Body mBody;

    public Body getBody() {
        return mBody;
    }

    public Head getHead() {
        return mHead;
    }

    /**
     * 記事検索APIのBody
     */
    public static class Body {
        // Response
        @SuppressWarnings("unused")
        @Element(name = "response_info")
        private ResponseInfo mResponseInfo;

        // Request
        @SuppressWarnings("unused")
        @Element(name = "request_info")
        private RequestInfo mRequestInfo;

        /**
         * Within a present body both request_info and response_info are required.
         */
        public RequestInfo getRequestInfo() {
            return mRequestInfo;
        }

        public ResponseInfo getResponseInfo() {
            return mResponseInfo;
        }
    }

    /**
     * リクエスト情報
     */
    public static class RequestInfo {
        // 検索キーワード
        @SuppressWarnings("unused")
        @Element(name = "keyword", required = false)
        private String mKeyword;

        // 取得件数
        @SuppressWarnings("unused")
        @Element(name = "count", required = false)
        private int mCount;

        // ページ
        @SuppressWarnings("unused")
        @Element(name = "page", required = false)
        private int mPage;

        /**
         * count and page are ints, so when either element is absent the getter returns 0, which
         * callers cannot tell apart from an explicit 0.
         */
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

    /**
     * 応答情報
     */
    public static class ResponseInfo implements Serializable {
        // ページ情報
        @SuppressWarnings("unused")
        @Element(name = "page_info", required = false)
        private PageInfo mPageInfo;

        // 記事情報リスト
        @SuppressWarnings("unused")
        @ElementList(name = "article_list", required = false)
        public ArrayList<Article> mArticleList;

        /**
         * The same list is also reachable through the public mArticleList field; it is null when
         * article_list is absent.
         */
        public ArrayList<Article> getArticleList() {
            return mArticleList;
        }

        /**
         * Returns the nested ResponseInfo.PageInfo, which inside ResponseInfo shadows the
         * package-level PageInfo. Code outside must name it SearchResult.ResponseInfo.PageInfo to
         * get these search totals.
         */
        public PageInfo getPageInfo() {
            return mPageInfo;
        }

        /**
         * 検索結果のページ情報
         */
        public static class PageInfo {
            // 検索キーワード
            @SuppressWarnings("unused")
            @Element(name = "keyword", required = false)
            private String mKeyword;

            // 表示件数
            @SuppressWarnings("unused")
            @Element(name = "count")
            private int mCount;

            // 最大ページ数
            @SuppressWarnings("unused")
            @Element(name = "maxpage")
            private int mMaxPage;

            // ページ
            @SuppressWarnings("unused")
            @Element(name = "page")
            private int mPage;

            // 最大件数
            @SuppressWarnings("unused")
            @Element(name = "maxcount")
            private int mMaxCount;

            public int getCount() {
                return mCount;
            }

            public String getKeyword() {
                return mKeyword;
            }

            public int getMaxCount() {
                return mMaxCount;
            }

            /**
             * maxpage, like count, page and maxcount, is required, so a page_info lacking any of
             * them fails the whole read instead of giving 0. Nothing here computes maxpage from
             * the others: a response with maxcount 45 and count 20 reports whatever maxpage the
             * server sent.
             */
            public int getMaxPage() {
                return mMaxPage;
            }

            public int getPage() {
                return mPage;
            }
        }
    }
}
