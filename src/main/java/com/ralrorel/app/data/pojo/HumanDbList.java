/*
 * Maps an <api_xml> reply made of a required head and an optional body. When the body is present,
 * both request_info and response_info are required. ResponseInfo gathers many optional sections:
 * book list, page, recommendation and book page lists, keyword, word and tag lists, word
 * descriptions, genres, previous and next page IDs, and page info. Any of its getters may return
 * null when a reply leaves that element out. RequestInfo maps no children, and getMessage returns
 * the head's messages or null.
 */
package com.ralrorel.app.data.pojo;

import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "api_xml", strict = false)
public class HumanDbList {

    @Element(name = "head")
    private Head mHead;

    @Element(name = "body", required = false)
    private Body mBody;

    public static class Body{

        /**
         * The types are qualified with HumanDbList because RequestInfo and ResponseInfo are
         * declared in the outer class, not inside Body.
         */
        @Element(name = "request_info")
        private HumanDbList.RequestInfo mRequestInfo;

        @Element(name = "response_info")
        private HumanDbList.ResponseInfo mResponseInfo;

        public RequestInfo getRequestInfo() {
            return mRequestInfo;
        }

        public ResponseInfo getResponseInfo() {
            return mResponseInfo;
        }
    }

    public Body getBody() {
        return mBody;
    }

    public Head getHead() {
        return mHead;
    }

    /**
     * Returns null only when no head is set; otherwise it returns the messages text, which may
     * itself be null.
     */
    public String getMessage(){
        if(mHead != null){
            return mHead.getMessages();
        }else{
            return null;
        }
    }

    public static class ResponseInfo{

        //<book_list>
        @ElementList(name = "book_list", required = false)
        private ArrayList<Book> mBookList;

        //<page> タグ
        @Element(name = "page", required = false)
        private Page mPage;

        //<next_pageid> 次ページID Nullの場合もある
        @Element(name = "next_pageid", required = false)
        private String mNextPageId;

        //<recommend_list> タグ
        @ElementList(name = "recommend_list", required = false)
        private ArrayList<BookPageInfo> mPageList;

        //<bookpage_list> タグ ページ
        @ElementList(name = "bookpage_list", required = false)
        private ArrayList<BookPageInfo> mBookPageInfoList;

        //<keyword_list> タグ
        @ElementList(name = "keyword_list", required = false)
        private ArrayList<String> mKeywordList;

        //<related_word_list> タグ
        @ElementList(name = "related_word_list", required = false)
        private ArrayList<String> mRelatedWordList;

        //<maybe_word_list> タグ
        @ElementList(name = "maybe_word_list", required = false)
        private ArrayList<String> mMaybeWordList;

        //<worddesc_list> タグ
        @ElementList(name = "worddesc_list", required = false)
        private ArrayList<WordDesc> mWorddescList;

        //<tag_list> タグ
        @ElementList(name = "tag_list", required = false)
        private ArrayList<String> mTagList;

        //<genre_list> タグ ジャンル
        @ElementList(name = "genre_list", required = false)
        private ArrayList<Genre> mGenreList;

        //<prev_pageid> 前ページID
        @Element(name = "prev_pageid", required = false)
        private String mPrevPageId;

        /**
         * page_info maps to HumanDbSearchPageInfo, a different type from the Page held by the page
         * element.
         */
        @Element(name = "page_info", required = false)
        private HumanDbSearchPageInfo mPageInfo;

        /**
         * Each list getter returns the field itself, so changes a caller makes to the list show up
         * in later calls; null means the element was absent.
         */
        public ArrayList<Book> getBookList() {
            return mBookList;
        }

        public ArrayList<BookPageInfo> getBookPageInfoList() {
            return mBookPageInfoList;
        }

        public ArrayList<Genre> getGenreList() {
            return mGenreList;
        }

        public ArrayList<String> getKeywordList() {
            return mKeywordList;
        }

        public ArrayList<String> getMaybeWordList() {
            return mMaybeWordList;
        }

        public String getNextPageId() {
            return mNextPageId;
        }

        public Page getPage() {
            return mPage;
        }

        /**
         * This returns the recommend_list entries; the bookpage_list entries come from
         * getBookPageInfoList.
         */
        public ArrayList<BookPageInfo> getPageList() {
            return mPageList;
        }

        public HumanDbSearchPageInfo getPageInfo() {
            return mPageInfo;
        }

        public String getPrevPageId() {
            return mPrevPageId;
        }

        public ArrayList<String> getRelatedWordList() {
            return mRelatedWordList;
        }

        public ArrayList<String> getTagList() {
            return mTagList;
        }

        public ArrayList<WordDesc> getWorddescList() {
            return mWorddescList;
        }
    }

    public static class RequestInfo{

    }
}
