/*
 * Maps an api_xml response whose body carries the share link under response_info/sns_share_url and
 * echoes mode, token and groupid under request_info. Lombok's @Data generates accessors, equals,
 * hashCode and toString for the root, while the nested classes get only getters, so their fields
 * are filled solely by deserialization.
 */
package com.ralrorel.app.data.pojo;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import lombok.Data;
import lombok.Getter;

@Root(name = "api_xml", strict = false)
@Data
public class ShareArticleUrl {

    @Element(name = "head")
    private Head mHead;

    @Element(name = "body", required = false)
    private Body mBody;

    public boolean canEqual(Object o) {
        return o instanceof ShareArticleUrl;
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
        @Element(name = "sns_share_url", required = false)
        private String mShareUrl;
    }

    @Getter
    public static class RequestInfo {

        @Element(name = "mode", required = false)
        private String mMode;

        @Element(name = "token", required = false)
        private String mToken;

        @Element(name = "groupid", required = false)
        private String mGroupId;
    }
}
