/*
 * Maps the memo add/remove XML response onto a head and an optional body with the requested group
 * id and memo and a response token. The message comes from the head and the token from the body,
 * and both are null when the enclosing objects are missing.
 */
package com.ralrorel.app.data.pojo;

import lombok.Data;
import lombok.Getter;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@SuppressWarnings({"WeakerAccess", "unused"})
@Root(name = "api_xml", strict = false)
@Data
public class MemoAddRemove {
    @Element(name = "head")
    private Head mHead;
    @Element(name = "body", required = false)
    private Body mBody;

    @Getter
    public static class Body {
        @Element(name = "request_info")
        private RequestInfo mRequestInfo;
        @Element(name = "response_info", required = false)
        private ResponseInfo mResponseInfo;

        @Getter
        public static class RequestInfo {
            @Element(name = "group_id", required = false)
            private String mGroupId;
            @Element(name = "memo", required = false)
            private String mMemo;
        }

        @Getter
        public static class ResponseInfo {
            /**
             * Read from the token attribute of response_info rather than from a child element.
             */
            @Attribute(name = "token", required = false)
            private String mToken;
        }
    }

    /**
     * 追加・削除のレスポンスをそれぞれ表示
     * 成功 -> message
     * 失敗 -> message
     *
     * @return message
     */
    public String getMessage() {
        return mHead != null ? mHead.getMessages() : null;
    }

    /**
     * トークンを返す
     *
     * @return return
     * 成功 -> token
     * 失敗 -> null
     */
    public String getToken() {
        String token = null;
        try {
            // Relies on catching NullPointerException when body or response_info is absent, which
            // leaves token null; the stack trace is printed, not rethrown.
            token = mBody.mResponseInfo.mToken;

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return token;
    }
}
