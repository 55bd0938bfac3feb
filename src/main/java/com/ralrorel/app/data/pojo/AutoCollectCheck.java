/*
 * Maps the api_xml auto-collection check reply, whose response_info carries a single
 * new_auto_collection_flag. The body is optional, but when it is present both request_info and
 * response_info must appear.
 */
package com.ralrorel.app.data.pojo;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import lombok.Data;

@Root(name = "api_xml", strict = false)
@Data
public class AutoCollectCheck {
    @Element(name = "head")
    private Head mHead;

    @Element(name = "body", required = false)
    private Body mBody;

    @Data
    public static class Body {
        @Element(name = "request_info")
        private RequestInfo mRequestInfo;

        @Element(name = "response_info")
        private ResponseInfo mResponseInfo;
    }

    @Data
    public static class RequestInfo {

    }

    @Data
    public static class ResponseInfo {
        /**
         * An absent flag leaves this int at 0.
         */
        @Element(name = "new_auto_collection_flag", required = false)
        private int mNewAutoCollectionFlag;
    }

}
