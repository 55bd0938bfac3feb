/*
 * Maps an <api_xml> reply that carries a list of viewed book pages. The head is required and the
 * body optional; when the body is present, both request_info and response_info must be too.
 * RequestInfo maps no children, and the page list lives in ResponseInfo.
 */
package com.ralrorel.app.data.pojo;

import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * 閲覧履歴
 */
@Root(name = "api_xml", strict = false)
public class HumanDbMypageviewHistory {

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

    public static class Body{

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

    public static class RequestInfo{

    }

    public static class ResponseInfo{

        //閲覧履歴情報
        @ElementList(name = "bookpage_list", required = false)
        private ArrayList<BookPageInfo> mBookPageInfoList;

        /**
         * Returns the parsed list itself, or null when bookpage_list was absent from the reply.
         */
        public ArrayList<BookPageInfo> getBookPageInfoList() {
            return mBookPageInfoList;
        }
    }
}
