/*
 * Maps an api_xml response whose request_info echoes a date and whose response_info may carry a
 * men element with a display name and a name. Callers go through getBody, then getResponseInfo,
 * then getMen. Head, body, request_info, response_info and date use the annotation's default of
 * required, while men and its two fields are optional and come back null when absent.
 */
package com.ralrorel.app.data.pojo;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "api_xml", strict = false)
public class ShimenRegional {

    @Element(name = "head")
    private Head mHead;

    @Element(name = "body")
    private Body mBody;

    public Body getBody() {
        return mBody;
    }

    public Head getHead() {
        return mHead;
    }

    public static class Body {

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

    public static class Men {
        @Element(name = "men_name_display", required = false)
        private String mMenNameDisplay;

        /**
         * The XML element men_name is read through getParentMenName.
         */
        @Element(name = "men_name", required = false)
        private String mParentMenName;


        public String getMenNameDisplay() {
            return mMenNameDisplay;
        }

        public String getParentMenName() {
            return mParentMenName;
        }
    }

    public static class ResponseInfo {
        @Element(name = "men", required = false)
        private Men mMen;

        public Men getMen() {
            return mMen;
        }

    }

    public static class RequestInfo {
        @Element(name = "date")
        private String mDate;

        public String getDate() {
            return mDate;
        }
    }
}
