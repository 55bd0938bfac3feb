/*
 * Maps an api_xml response for adding or removing a marker with Simple XML, skipping unknown
 * elements because the root is non-strict. head is required, so a response without it fails to
 * parse. body, response_info and the token attribute may be absent, but request_info must appear
 * whenever body does. getMarker and getToken walk from body to request or response info and turn
 * any missing link into null.
 */
package com.ralrorel.app.data.pojo;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import lombok.Data;
import lombok.Getter;

@Root(name = "api_xml", strict = false)
@Data
public class BookMarkerAddRemove {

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

    /*--- MARK: Getters ---*/

    public Body getBody() {
        return mBody;
    }

    public Head getHead() {
        return mHead;
    }


    /**
     * A missing body or request_info raises NullPointerException, which is printed and turned into
     * null. A missing marker element also gives null.
     */
    public String getMarker() {
        try {
            return mBody.getRequestInfo().getMarker();
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public String getMessage() {
        return mHead != null ? mHead.getMessages() : null;
    }

    public String getToken() {
        try {
            return mBody.getResponseInfo().getToken();
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static class Body {
        /**
         * リクエスト情報
         */
        @Element(name = "request_info")
        private RequestInfo mRequestInfo;

        @Getter
        public static class RequestInfo {
            @Element(name = "marker", required = false)
            private String mMarker;

            @Element(name = "page_id", required = false)
            private String mGroupId;
        }


        public RequestInfo getRequestInfo() {
            return mRequestInfo;
        }


        /**
         * レスポンス情報
         */

        @Element(name = "response_info", required = false)
        private ResponseInfo mResponseInfo;


        @Getter
        public static class ResponseInfo {
            /**
             * token is read as an attribute of the response_info element, not as a child element.
             */
            @Attribute(name = "token", required = false)
            private String mToken;
        }

        public ResponseInfo getResponseInfo() {
            return mResponseInfo;
        }

    }


}
