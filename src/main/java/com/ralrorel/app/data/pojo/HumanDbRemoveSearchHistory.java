/*
 * Maps the XML response of the search-history removal call onto objects through Simple XML: a
 * required head and an optional body with the request_info keyword and token. The root is
 * non-strict, so unknown elements are ignored.
 */
package com.ralrorel.app.data.pojo;

import lombok.Getter;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Human Dbの検索履歴削除用POJOクラス
 */
@SuppressWarnings({"WeakerAccess", "unused"})
@Root(name = "api_xml", strict = false)
@Getter
public class HumanDbRemoveSearchHistory {
    @Element(name = "head")
    private Head mHead;
    // When body is absent this field stays null, so callers must check it before reaching request
    // or response info.
    @Element(name = "body", required = false)
    private Body mBody;

    @Getter
    public static class Body {
        @Element(name = "request_info")
        private RequestInfo mRequestInfo;
        @Element(name = "response_info")
        private ResponseInfo mResponseInfo;
    }

    @Getter
    public static class RequestInfo {
        @Element(name = "keyword")
        private String mKeyword;
        @Element(name = "token")
        private String mToken;
    }

    @Getter
    public static class ResponseInfo {
        // no element
    }
}
