/*
 * Maps the api_xml media listing, in which each Media entry gives an id, a name and a list of
 * publish dates. getMediaList walks from the body through response_info to media_list, and returns
 * an empty list instead of throwing when the body or response part is missing. Inside a present
 * body every element is required, so a media entry that lacks any of its three parts fails to
 * parse.
 */
package com.ralrorel.app.data.pojo;

import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import lombok.Data;

@Root(name = "api_xml", strict = false)
@Data
public class Baitai {
    @Element(name = "head")
    private Head mHead;

    @Element(name = "body", required = false)
    private Body mBody;

    public ArrayList<Body.ResponseInfo.Media> getMediaList() {
        try {
            // A null body or response info makes this line throw, and the catch prints the
            // exception and returns a new empty list.
            return getBody().getResponseInfo().getMediaList();
        }catch (NullPointerException e){
            e.printStackTrace();
            return new ArrayList<>();
        }

    }

    @Data
    public static class Body {

        @Element(name = "request_info")
        private RequestInfo mRequestInfo;

        @Element(name = "response_info")
        private ResponseInfo mResponseInfo;

        @Data
        public static class RequestInfo {

        }

        @Data
        public static class ResponseInfo {

            @ElementList(name = "media_list")
            private ArrayList<Media> mMediaList;

            @Data
            public static class Media {
                @Element(name = "media_id")
                private String mMediaId;

                @Element(name = "media_name")
                private String mMediaName;

                @ElementList(name = "publish_date_list")
                private ArrayList<String> mPublishDateList;
            }
        }

    }
}
