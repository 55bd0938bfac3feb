/*
 * Maps the api_xml reply for removing an article from auto collection: the head is required, the
 * body is optional, and strict = false lets unknown elements through. getMessage and getToken read
 * the head message and the response token, and each returns null when the part it needs is absent.
 */
package com.ralrorel.app.data.pojo;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import lombok.Data;

@Root(name = "api_xml", strict = false)
@Data
public class ArticleAutoCollectRemove {
    @Element(name = "head")
    private Head mHead;

    @Element(name = "body",required = false)
    private Body mBody;

    public String getMessage() {

        if (mHead!=null)
        {
            return mHead.getMessages();
        }
        return null;
    }

    public String getToken(){
        try {
            // A missing body or response_info makes this chain throw NullPointerException, which
            // is caught, printed and turned into a null result.
            return mBody.mResponseInfo.mToken;
        }catch (NullPointerException e){
            e.printStackTrace();
        }
        return null;
    }

    @Data
    public static class Body {
        @Element(name = "request_info")
        private RequestInfo mRequestInfo;

        @Element(name = "response_info", required = false)
        private ResponseInfo mResponseInfo;

        @Data
        public static class RequestInfo {
            @Element(name = "group_id", required = false)
            private String mGroupId;
        }

        @Data
        public static class ResponseInfo {
            @Attribute(name = "token", required = false)
            private String mToken;
        }
    }
}
