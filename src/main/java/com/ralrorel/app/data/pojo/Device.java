/*
 * Maps an <api_xml> device reply with a required head and an optional body. The body's
 * request_info carries only an optional push ID, while the empty ResponseInfo maps no children but
 * still requires a <response_info> element. @Data supplies accessors for mHead and mBody.
 */
package com.ralrorel.app.data.pojo;

import lombok.Data;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "api_xml", strict = false)
@Data
public class Device {

    @Element(name = "head")
    private Head mHead;

    @Element(name = "body", required = false)
    private Body mBody;

    public static class Body{

        @Element(name = "request_info")
        private RequestInfo mRequestInfo;

        @Element(name = "response_info")
        private ResponseInfo mResponseInfo;

        public static class RequestInfo{
            @Element(name = "pushid", required = false)
            private String mPushId;

            public String getPushId() {
                return mPushId;
            }
        }

        public static class ResponseInfo{
        }
    }
}
