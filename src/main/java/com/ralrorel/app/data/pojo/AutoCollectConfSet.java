/*
 * Maps the api_xml exchange that saves auto-collection settings, with its request and response
 * types nested inside Body. The request side carries the setting_list of SetteiSet entries. The
 * response side is optional and carries only an optional token attribute, which stays null when
 * absent.
 */
package com.ralrorel.app.data.pojo;

import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import lombok.Data;

@Root(name = "api_xml", strict = false)
@Data
public class AutoCollectConfSet {

    @Element(name = "head")
    private Head mHead;

    @Element(name = "body", required = false)
    private Body mBody;

    @Data
    public static class Body {
        @Element(name = "request_info")
        private RequestInfo mRequestInfo;

        @Element(name = "response_info", required = false)
        private ResponseInfo mResponseInfo;

        @Data
        public static class RequestInfo {
            @ElementList(name = "setting_list", required = false)
            private ArrayList<SetteiSet> mSetteiSetList;
        }

        @Data
        public static class ResponseInfo {
            @Attribute(name = "token", required = false)
            private String mToken;
        }
    }

}
