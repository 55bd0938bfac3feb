/*
 * Maps an api_xml response that pairs a requested menname with a token returned as an attribute of
 * response_info. Every class declared here, including the nested ones, implements Serializable.
 * Body, request_info, response_info and menname use the annotation's default of required, so a
 * document missing any of them fails to deserialize.
 */
package com.ralrorel.app.data.pojo;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "api_xml", strict = false)
public class UserRegional implements Serializable {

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

    public static class Body implements Serializable {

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

    public static class ResponseInfo implements Serializable {
        /**
         * Read from an attribute of response_info, not from a child element.
         */
        @Attribute(name = "token", required = false)
        private String mToken;

        public String getToken() {
            return mToken;
        }
    }

    public static class RequestInfo implements Serializable {
        @Element(name = "menname")
        private String mMenName;

        public String getMenName() {
            return mMenName;
        }
    }
}
