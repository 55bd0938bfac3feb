/*
 * Maps the limit-release XML response onto a head and an optional body whose response_info holds a
 * wrapped list of entries, each with start, end and publish date strings. Lombok's @Data supplies
 * the outer accessors. getLimitReleaseList walks body, response info and list, so callers always
 * receive a non-null list.
 */
package com.ralrorel.app.data.pojo;

import java.util.ArrayList;

import lombok.Data;
import lombok.Getter;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@SuppressWarnings({"FieldCanBeLocal", "unused"})
@Root(name = "api_xml", strict = false)
@Data
public class LimitRelease {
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

        public static class RequestInfo {
            // no req element in res_body
        }

        @Getter
        public static class ResponseInfo {
            @ElementList(name = "limit_release_list", inline = false, required = false)
            private ArrayList<Limitrelease> mLimitReleaseList;

            @Getter
            public static class Limitrelease {
                /**
                 * These three elements are required, so an entry that lacks any of them makes
                 * Simple XML reject the whole document.
                 */
                @Element(name = "release_start_datetime")
                private String mReleaseStartDatetime;
                @Element(name = "release_end_datetime")
                private String mReleaseEndDatetime;
                @Element(name = "publish_date")
                private String mPublishDate;
            }
        }
    }

    /**
     * @return ArrayList<LimitRelease.Body.ResponseInfo.Limitrelease>
     */
    public ArrayList<LimitRelease.Body.ResponseInfo.Limitrelease> getLimitReleaseList() {

        // A missing body or response_info throws NullPointerException in this chain, which becomes
        // an empty list. A response_info without the list element yields null, also replaced by an
        // empty list.
        try {
            ArrayList<LimitRelease.Body.ResponseInfo.Limitrelease> list = getBody().getResponseInfo().getLimitReleaseList();
            return list != null ? list : new ArrayList<LimitRelease.Body.ResponseInfo.Limitrelease>();
        } catch (NullPointerException e) {
            e.printStackTrace();
            return new ArrayList<LimitRelease.Body.ResponseInfo.Limitrelease>();
        }

    }
}
