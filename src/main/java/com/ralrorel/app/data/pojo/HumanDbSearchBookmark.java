/*
 * Binds the XML response of the bookmark and search-history fetch through Simple XML into a head
 * and an optional body. The body's request_info repeats the query parameters, each of them
 * optional, and its response_info carries a wrapped list of BookPageInfo entries. The root is
 * non-strict, so extra elements are skipped.
 */
package com.ralrorel.app.data.pojo;

import java.util.ArrayList;

import lombok.Getter;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Human Dbのブックマーク・検索履歴取得用POJOクラス
 */
@SuppressWarnings({"WeakerAccess", "unused"})
@Root(name = "api_xml", strict = false)
@Getter
public class HumanDbSearchBookmark {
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
        @Element(name = "devicetype", required = false)
        private String mDeviceType;
        @Element(name = "pagetag", required = false)
        private String mPageTag;
        @Element(name = "book", required = false)
        private String mBook;
        /**
         * An int field marked required=false stays 0 when its element is missing, so a missing
         * bookpage cannot be told apart from an explicit 0.
         */
        @Element(name = "bookpage", required = false)
        private int mBookPage;
        @Element(name = "volume", required = false)
        private String mVolume;
        @Element(name = "count", required = false)
        private int mCount;
        @Element(name = "token", required = false)
        private String mToken;
        @Element(name = "keyword", required = false)
        private String mKeyword;
        @Element(name = "page", required = false)
        private int mPage;
        @Element(name = "chapter", required = false)
        private String mChapter;
        /**
         * With inline=false the strings sit inside a volume_list wrapper element; if the wrapper
         * is absent, the list stays null rather than empty.
         */
        @ElementList(name = "volume_list", required = false, inline = false)
        private ArrayList<String> mVolumeList;
        @ElementList(name = "book_list", required = false, inline = false)
        private ArrayList<String> mBookList;
        @ElementList(name = "chapter_list", required = false, inline = false)
        private ArrayList<String> mChapterList;
    }

    @Getter
    public static class ResponseInfo {
        /**
         * Null, not empty, when bookpage_list is missing from the response.
         */
        @ElementList(name = "bookpage_list", required = false, inline = false)
        private ArrayList<BookPageInfo> mBookPageInfoList;
    }
}
