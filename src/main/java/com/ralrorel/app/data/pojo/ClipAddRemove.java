/*
 * Maps the <api_xml> reply to an article clip add or remove call. Lombok's @Data generates getters
 * and setters for mHead and mBody plus equals, hashCode and toString, while the nested classes
 * carry hand-written getters. getToken and getMessage return null instead of throwing when the
 * parts they read are missing.
 */
package com.ralrorel.app.data.pojo;

import lombok.Data;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * 記事クリップ／クリップ削除
 */
@Root(name = "api_xml", strict = false)
@Data
public class ClipAddRemove {

    @Element(name = "head")
    private Head mHead;

    @Element(name = "body", required = false)
    private Body mBody;

    public static class Body{

        @Element(name = "request_info")
        private RequestInfo mRequestInfo;

        /**
         * response_info is optional here, but when it is present its count_info is required.
         */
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

            @Element(name = "group_id", required = false)
            private String mGroupId;

            public String getGroupId() {
                return mGroupId;
            }

            public String getMode() {
                return mMode;
            }
        }

        public static class ResponseInfo{

            @Attribute(name = "token", required = false)
            private String mToken;

            @Element(name = "count_info")
            private CountInfo mCountInfo;

            public CountInfo getCountInfo() {
                return mCountInfo;
            }

            public String getToken() {
                return mToken;
            }

            /**
             * ResponseInfo
             */
            public static class CountInfo{
                @Element(name = "count")
                private int mCount;

                /**
                 * remain keeps 0 when absent; count and max must be present.
                 */
                @Element(name = "remain", required = false)
                private int mRemain;

                @Element(name = "max")
                private int mMax;

                public int getCount() {
                    return mCount;
                }

                public int getMax() {
                    return mMax;
                }

                public int getRemain() {
                    return mRemain;
                }
            }
        }
    }

    /**
     * トークンを返す. NullPointerに備える
     * @return String Token
     */
    public String getToken(){
        // Null comes back when the body, response_info or the token attribute is missing; the
        // caught exception is printed first.
        try{
            return mBody.mResponseInfo.mToken;
        }catch (NullPointerException e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the head's messages text, or null when no head is set or the messages element was
     * absent.
     */
    public String getMessage(){
        if(mHead != null){
            return mHead.getMessages();
        }else{
            return null;
        }
    }
}
