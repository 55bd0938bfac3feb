/*
 * Binds the login XML response through Simple XML into a required head and an optional body whose
 * response_info may hold session details: user name, rank, integer flags, the ga01 to ga10 strings
 * and a wrapped list of additional-content entries. The root class has no Lombok getters. Its
 * hand-written accessors read head fields and the session info, and return null instead of
 * throwing when head, body or response_info is missing.
 */
package com.ralrorel.app.data.pojo;

import java.util.ArrayList;

import lombok.Getter;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Login用POJOクラス
 */
@SuppressWarnings("unused")
@Root(name = "api_xml", strict = false)
public class Login {
    /**
     * head is required, so a response without it fails to deserialize rather than leaving this
     * field null.
     */
    @Element(name = "head")
    private Head mHead;
    @Element(name = "body", required = false)
    private Body mBody;

    @Getter
    public static class Body {
        @Element(name = "request_info")
        private RequestInfo mRequestInfo;
        @Element(name = "response_info")
        private ResponseInfo mResponseInfo;

        public static class RequestInfo {
            // no req element in res_body
        }

        @Getter
        public static class ResponseInfo {
            @Element(name = "session_info", required = false)
            private SessionInfo mSessionInfo;

            @Getter
            public static class SessionInfo {
                @Element(name = "user_name", required = false)
                private String mUserName;
                /**
                 * The integer fields stay 0 when their elements are absent, so callers cannot tell
                 * a missing flag from an explicit 0.
                 */
                @Element(name = "user_rank", required = false)
                private int mUserRank;
                @Element(name = "preview_flg", required = false)
                private int mPreviewFlg;
                @Element(name = "nonpayment_flg", required = false)
                private int mNonpaymentFlg;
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
                /**
                 * Stays null when add_contents_authority_list is missing; the entries are read
                 * from inside that wrapper element.
                 */
                @ElementList(name = "add_contents_authority_list", required = false, inline = false)
                private ArrayList<AddCont> mAddContList;

                @Getter
                public static class AddCont {
                    @Element(name = "add_contents_id", required = false)
                    private String mAddContId;
                    @Element(name = "add_contents_name", required = false)
                    private String mAddContName;
                }
            }
        }
    }

    public Head getHead() {
        return mHead;
    }

    public Body getBody() {
        return mBody;
    }

    /**
     * Returns null instead of throwing when no head is set; getHeadStatus and getHeadMessage use
     * the same guard.
     */
    public String getHeadCode() {
        return mHead != null ? mHead.getCode() : null;
    }

    public String getHeadStatus() {
        return mHead != null ? mHead.getStatus() : null;
    }

    public String getHeadMessage() {
        return mHead != null ? mHead.getMessages() : null;
    }

    /**
     * Reads the nested fields directly. The body and response_info checks stop a partial response
     * from throwing, and a response_info without session_info also gives null.
     */
    public Login.Body.ResponseInfo.SessionInfo getSessionInfo() {
        return mBody != null && mBody.mResponseInfo != null ? mBody.mResponseInfo.mSessionInfo : null;
    }

}
