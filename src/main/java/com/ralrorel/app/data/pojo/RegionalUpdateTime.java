/*
 * Maps the response of the API that reports update times for regionally filtered articles. Unlike
 * its sibling roots, this one requires body, response_info, request_info and the request date. If
 * any of them is missing, deserialization throws. Only men_list may be absent, in which case
 * getMenList returns null.
 */
package com.ralrorel.app.data.pojo;

import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * 地域フィルタ記事の更新時刻取得APIのルート
 */
@Root(name = "api_xml", strict = false)
public class RegionalUpdateTime {

    @SuppressWarnings("unused")
    @Element(name = "head")
    private Head mHead;

    /**
     * Required here, so for an object produced by a successful read getBody is never null.
     */
    @SuppressWarnings("unused")
    @Element(name = "body")
    private Body mBody;

    public Body getBody() {
        return mBody;
    }

    public Head getHead() {
        return mHead;
    }

    /**
     * 地域フィルタ記事の更新時刻取得APIのBody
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
        // 取得日
        @Element(name = "date")
        private String mDate;

        /**
         * The date echoed back in request_info, kept as raw text with no parsing or validation.
         */
        public String getDate() {
            return mDate;
        }
    }

    /**
     * 応答情報
     */
    public static class ResponseInfo {
        // 地域更新情報リスト
        @SuppressWarnings("unused")
        @ElementList(name = "men_list", required = false)
        private ArrayList<MenUpdate> mMenList;

        /**
         * Null when men_list is absent; entries keep document order.
         */
        public ArrayList<MenUpdate> getMenList() {
            return mMenList;
        }
    }
}
