/*
 * Maps the search word ranking API response: a required head, an optional body, and in the body
 * the survey period and a list of words. getMessage reads the head's message with a null guard.
 * The word list is typed as plain strings, so each entry keeps only its text, and this mapping
 * does not use the SearchWord class with its rank.
 */
package com.ralrorel.app.data.pojo;

import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * 検索ワードランキングAPIのルート
 */
@Root(name = "api_xml", strict = false)
public class SearchWordRanking {

    @SuppressWarnings("unused")
    @Element(name = "head")
    private Head mHead;

    /**
     * Optional, so getBody returns null when the response has only a head; inside a body both info
     * elements are required.
     */
    @SuppressWarnings("unused")
    @Element(name = "body", required = false)
    private Body mBody;

    public Body getBody() {
        return mBody;
    }

    public Head getHead() {
        return mHead;
    }

    /**
     * Returns null rather than throwing when the head is missing.
     */
    public String getMessage() {
        if (mHead != null) {
            return mHead.getMessages();
        }
        return null;
    }

    /**
     * 検索ワードランキングAPIのBody
     */
    public static class Body {
        // Response
        @SuppressWarnings("unused")
        @Element(name = "response_info")
        private ResponseInfo mResponseInfo;

        // Request
        @SuppressWarnings("unused")
        @Element(name = "request_info")
        private RequestInfo mRequestInfo;

        public RequestInfo getRequestInfo() {
            return mRequestInfo;
        }

        public ResponseInfo getResponseInfo() {
            return mResponseInfo;
        }
    }

    /**
     * リクエスト情報
     */
    public static class RequestInfo {
    }

    /**
     * 応答情報
     */
    public static class ResponseInfo {
        // 集計開始日
        @SuppressWarnings("unused")
        @Element(name = "survey_period_start", required = false)
        private String mSurveyPeriodStart;

        // 集計終了日
        @SuppressWarnings("unused")
        @Element(name = "survey_period_end", required = false)
        private String mSurveyPeriodEnd;

        // 検索ワードリスト
        @SuppressWarnings("unused")
        @ElementList(name = "searchword_list", required = false)
        private ArrayList<String> mSearchWordList;

        /**
         * Null when searchword_list is absent. Entries carry no rank, so their document order is
         * the only ordering kept.
         */
        public ArrayList<String> getSearchWordList() {
            return mSearchWordList;
        }

        /**
         * Both survey period bounds are the raw text sent; no date parsing happens here, so any
         * format check falls to callers.
         */
        public String getSurveyPeriodEnd() {
            return mSurveyPeriodEnd;
        }

        public String getSurveyPeriodStart() {
            return mSurveyPeriodStart;
        }
    }
}
