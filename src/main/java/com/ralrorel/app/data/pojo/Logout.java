/*
 * Maps the logout XML response onto a required head and an optional body whose request and
 * response info have no fields, so only the head carries data.
 */
package com.ralrorel.app.data.pojo;

import lombok.Getter;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Logout用POJOクラス
 */
@SuppressWarnings({"WeakerAccess", "unused"})
@Root(name = "api_xml", strict = false)
@Getter
public class Logout {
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

        /**
         * Has only a private constructor, so code outside this class cannot instantiate it; the
         * same holds for ResponseInfo.
         */
        public static class RequestInfo {
            // No elements
            private RequestInfo() {
            }
        }

        @Getter
        public static class ResponseInfo {
            // No elements
            private ResponseInfo() {
            }
        }
    }
}
