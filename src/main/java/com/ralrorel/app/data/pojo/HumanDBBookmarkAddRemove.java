/*
 * Maps an <api_xml> reply whose response content varies with the request mode. The head is
 * required, while body, request_info, response_info and count_info are each optional. Callers must
 * therefore check every level for null, since getMessage guards only the head. @Data supplies
 * accessors for mHead and mBody.
 */
package com.ralrorel.app.data.pojo;

import lombok.Data;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * マイブックに登録 お気に入り一覧
 *
 * モードによって戻りが変わるのでそのXML定義
 */
@Root(name = "api_xml", strict = false)
@Data
public class HumanDBBookmarkAddRemove {

    @Element(name = "head")
    private Head mHead;

    @Element(name = "body", required = false)
    private Body mBody;

    /**
     * Returns the head's messages text, or null when no head is set.
     */
    public String getMessage(){
        if(mHead != null){
            return mHead.getMessages();
        }else{
            return null;
        }
    }

    public static class Body{

        @Element(name = "request_info", required = false)
        private RequestInfo mRequestInfo;

        @Element(name = "response_info", required = false)
        private ResponseInfo mResponseInfo;

        public RequestInfo getRequestInfo() {
            return mRequestInfo;
        }

        public ResponseInfo getResponseInfo() {
            return mResponseInfo;
        }

        public static class RequestInfo{

            @Element(name = "mode", required = false)
            private String mMode;

            public String getMode() {
                return mMode;
            }
        }

        public static class ResponseInfo{

            @Element(name = "count_info", required = false)//モードによっては含まれない
            private CountInfo mCountInfo;

            public CountInfo getCountInfo() {
                return mCountInfo;
            }

            /**
             * When count_info is present, both count and max are required; there is no remain
             * element in this reply.
             */
            public static class CountInfo{
                @Element(name = "count")
                private int mCount;

                @Element(name = "max")
                private int mMax;

                public int getCount() {
                    return mCount;
                }

                public int getMax() {
                    return mMax;
                }
            }
        }
    }
}
