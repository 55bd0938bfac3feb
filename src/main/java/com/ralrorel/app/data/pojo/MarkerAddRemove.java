/*
 * Maps the marker add/remove response onto a head and an optional body holding the requested group
 * id and marker plus a response token. Lombok's @Data covers the top-level fields. Three helpers
 * take the head message, the token and the marker out of the nested objects, and each returns null
 * when a link in the chain is missing.
 */
package com.ralrorel.app.data.pojo;

import lombok.Data;
import lombok.Getter;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@SuppressWarnings("unused")
@Root(name = "api_xml", strict = false)
@Data
public class MarkerAddRemove {
    @Element(name = "head")
    private Head mHead;
    @Element(name = "body", required = false)
    private Body mBody;

    @Getter
    public static class Body {
        @Element(name = "request_info")
        private RequestInfo mRequestInfo;
        @Element(name = "response_info", required = false)
        private ResponseInfo mResponseInfo;

        @Getter
        public static class RequestInfo {
            @Element(name = "group_id", required = false)
            private String mGroupId;
            @Element(name = "marker", required = false)
            private String mMarker;
        }

        @Getter
        public static class ResponseInfo {
            /**
             * token is read from an attribute on response_info, not from a child element.
             */
            @Attribute(name = "token", required = false)
            private String mToken;
        }
    }

    /**
     * Get Message
     *
     * @return ヘッダーのメッセージ、ヘッダーが無い場合は null
     */
    public String getMessage() {
        return mHead != null ? mHead.getMessages() : null;
    }

    /**
     * @return
     * 成功 -> token
     * 失敗 -> Null
     */
    public String getToken() {
        String token = null;
        try {
            // A missing body or response_info throws NullPointerException here; the trace is
            // printed and token keeps its initial null.
            token = mBody.mResponseInfo.mToken;
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return token;
    }

    /**
     * リクエストのマーカーを返す
     *
     * @return マーカー、取得できない場合は null
     */
    public String getMarker() {
        String marker = null;
        try {
            marker = mBody.mRequestInfo.mMarker;
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return marker;
    }
}
