/*
 * Maps an api_xml response that reports how many shares remain, read from
 * response_info/remain_share_count.
 */
package com.ralrorel.app.data.pojo;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import lombok.Data;
import lombok.Getter;

@Root(name = "api_xml", strict = false)
@Data
public class ShareCount {

    @Element(name = "head")
    private Head mHead;

    @Element(name = "body", required = false)
    private Body mBody;

    public boolean canEqual(Object o) {
        return o instanceof ShareCount;
    }

    @Getter
    public static class Body {
        @Element(name = "request_info")
        private RequestInfo mRequestInfo;

        @Element(name = "response_info")
        private ResponseInfo mResponseInfo;
    }

    @Getter
    public static class ResponseInfo {
        /**
         * An int field, so a missing element reads as 0 rather than null and cannot be told apart
         * from a real zero.
         */
        @Element(name = "remain_share_count", required = false)
        private int mRemainShareCount;
    }

    public static class RequestInfo {

    }
}
