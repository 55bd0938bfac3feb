/*
 * Maps the regional retrieval API response, whose body lists regions and names the region the user
 * chose. The root and every nested class implement Serializable, so the tree can go through Java
 * serialization as long as the referenced Head can too. Response data is read through public
 * fields rather than getters.
 */
package com.ralrorel.app.data.pojo;

import java.io.Serializable;
import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * 地域取得APIのルート
 */
@Root(name = "api_xml", strict = false)
public class Regional implements Serializable {

    /**
     * Required; a response missing head aborts deserialization.
     */
    @SuppressWarnings("unused")
    @Element(name = "head")
    private Head mHead;

    @SuppressWarnings("unused")
    @Element(name = "body", required = false)
    private Body mBody;

    /**
     * Null when body is missing; inside a present body response_info is required while
     * request_info may be absent.
     */
    public Body getBody() {
        return mBody;
    }

    public Head getHead() {
        return mHead;
    }

    /**
     * 地域取得APIのBody
     */
    public static class Body implements Serializable {
        // Response
        @SuppressWarnings("unused")
        @Element(name = "response_info")
        private ResponseInfo mResponseInfo;

        // Request
        @SuppressWarnings("unused")
        @Element(name = "request_info", required = false)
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
    public static class RequestInfo implements Serializable {
        // なし
    }

    /**
     * 応答情報
     */
    public static class ResponseInfo implements Serializable {
        // 地域情報リスト
        @SuppressWarnings({"unused", "MismatchedReadAndWriteOfArray"})
        @ElementList(name = "regional_men_list", required = false)
        public ArrayList<RegionalMen> regionalMenList;

        // ユーザー地域名
        @SuppressWarnings({"unused", "MismatchedReadAndWriteOfArray"})
        @Element(name = "user_regional_men_name", required = false)
        public String userSelected;
    }
}
