/*
 * Maps the api_xml response listing bundling options for a category. request_info echoes
 * categoryid2, and response_info holds the BundlingOption entries. head is required and body is
 * optional. Once body is present, both request_info and response_info must be there or parsing
 * fails. An absent bundling_option_list leaves the list null rather than empty.
 */
package com.ralrorel.app.data.pojo;

import java.io.Serializable;
import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import lombok.Getter;
import lombok.Setter;

/**
 * バンドリングオプション一覧
 */
@Root(name = "api_xml", strict = false)
@Getter
public class BundlingOptionList {

    /**
     * ヘッダ情報
     */
    @Element(name = "head")
    private Head mHead;

    /**
     * データ一覧
     */
    @Element(name = "body", required = false)
    private Body mBody;


    @Getter
    public static class Body {
        /**
         * リクエスト情報
         */
        @Element(name = "request_info")
        private RequestInfo mRequestInfo;


        /**
         * レスポンス情報
         */
        @Element(name = "response_info")
        private ResponseInfo mResponseInfo;
    }

    /**
     * リクエスト情報
     */
    @Getter
    @Setter
    public static class RequestInfo {
        /**
         * カテゴリID
         */
        @Element(name = "categoryid2", required = false)
        private String mCategoryId2;
    }

    /**
     * レスポンス情報
     */
    @Getter
    public static class ResponseInfo implements Serializable {
        /**
         * バンドリングオプション リスト
         */
        @ElementList(name = "bundling_option_list", required = false)
        private ArrayList<BundlingOption> mBundlingOptionList;
    }

}
