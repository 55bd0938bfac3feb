/*
 * Maps an api_xml response that carries session values under body/response_info/session_info: ten
 * ga strings, a group id, a rank, a star count and a nonpayment flag. The head accessors and
 * getSessionInfo check each step for null, so callers get null instead of a NullPointerException
 * when the head, the body or response_info is absent. Head must be present, while body is
 * optional.
 */
package com.ralrorel.app.data.pojo;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "api_xml", strict = false)
public class Star {

    @Element(name = "head")
    private Head mHead;

    @Element(name = "body", required = false)
    private Body mBody;

    public Body getBody() {
        return mBody;
    }

    public Head getHead() {
        return mHead;
    }

    /**
     * Returns the head's code, or null when no head was bound, so a null here can mean either a
     * missing head or a null code.
     */
    public String getHeadCode() {
        if (mHead != null) return mHead.getCode();
        return null;
    }

    /**
     * Same null guard, delegating to the head's getMessages.
     */
    public String getHeadMessage() {
        if (mHead != null) return mHead.getMessages();
        return null;
    }

    public String getHeadStatus() {
        if (mHead != null) return mHead.getStatus();
        return null;
    }

    /**
     * Walks body, then response_info. A null at either step, or a missing session_info element,
     * yields null.
     */
    public Body.ResponseInfo.SessionInfo getSessionInfo() {
        if (mBody != null && mBody.getResponseInfo() != null){
            return mBody.getResponseInfo().getSessionInfo();
        }
        return null;
    }

    public static class Body {

        /**
         * Inside a body both child elements use the annotation's default of required, so a body
         * lacking either one fails to deserialize.
         */
        @Element(name = "request_info")
        private RequestInfo mRequestInfo;

        @Element(name = "response_info")
        private ResponseInfo mResponseInfo;

        public RequestInfo getRequestInfo() {
            return mRequestInfo;
        }

        public ResponseInfo getResponseInfo() {
            return mResponseInfo;
        }

        public static class ResponseInfo {

            /**
             * Optional, so both this getter and the outer getSessionInfo return null when
             * session_info is absent.
             */
            @Element(name = "session_info", required = false)
            private SessionInfo mSessionInfo;

            public SessionInfo getSessionInfo() {
                return mSessionInfo;
            }

            /**
             * All fields are optional. The three int fields read as 0 when their elements are
             * missing, so a star count of 0 and an absent star element look the same.
             */
            public static class SessionInfo {
                @Element(name = "ga01", required = false)
                private String mGa01;

                @Element(name = "ga02", required = false)
                private String mGa02;

                @Element(name = "ga03", required = false)
                private String mGa03;

                @Element(name = "ga04", required = false)
                private String mGa04;

                @Element(name = "ga05", required = false)
                private String mGa05;

                @Element(name = "ga06", required = false)
                private String mGa06;

                @Element(name = "ga07", required = false)
                private String mGa07;

                @Element(name = "ga08", required = false)
                private String mGa08;

                @Element(name = "ga09", required = false)
                private String mGa09;

                @Element(name = "ga10", required = false)
                private String mGa10;

                @Element(name = "groupid", required = false)
                private String mGroupId;

                @Element(name = "user_rank", required = false)
                private int mUserRank;

                @Element(name = "star", required = false)
                private int mStar;

                @Element(name = "nonpayment_flg", required = false)
                private int mNonpaymentFlg;

                public String getGa01() {
                    return mGa01;
                }

                public String getGa02() {
                    return mGa02;
                }

                public String getGa03() {
                    return mGa03;
                }

                public String getGa04() {
                    return mGa04;
                }

                public String getGa05() {
                    return mGa05;
                }

                public String getGa06() {
                    return mGa06;
                }

                public String getGa07() {
                    return mGa07;
                }

                public String getGa08() {
                    return mGa08;
                }

                public String getGa09() {
                    return mGa09;
                }

                public String getGa10() {
                    return mGa10;
                }

                public String getGroupId() {
                    return mGroupId;
                }

                public int getStar() {
                    return mStar;
                }

                public int getUserRank() {
                    return mUserRank;
                }

                public int getNonpaymentFlg() {
                    return mNonpaymentFlg;
                }
            }
        }

        /**
         * Declares no fields, so the contents of request_info are not kept.
         */
        public static class RequestInfo {

        }
    }
}
