/*
 * Maps the api_xml reply that returns auto-collected articles: a required head and an optional
 * body. Within the body, an empty request_info and a response_info are both required, and the
 * response_info's article_list may be absent and then stays null.
 */
package com.ralrorel.app.data.pojo;

import java.io.Serializable;
import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import lombok.Data;

@Root(name = "api_xml", strict = false)
@Data
public class AutoCollect {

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
    public static class ResponseInfo  implements Serializable{
        @ElementList(name = "article_list",required = false)
        private ArrayList<Article> mArticleList;
    }
}
