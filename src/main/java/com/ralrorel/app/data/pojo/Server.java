/*
 * Maps the server settings API response down to the API cache term, API timestamp and per-media
 * cache terms. Lombok @Data generates accessors, equals, hashCode and toString for head and body.
 * Two shortcut methods reach through body, response_info and server_info directly. The shortcuts
 * read private fields of the nested classes, which Java allows within one top-level class.
 */
package com.ralrorel.app.data.pojo;

import java.util.List;

import lombok.Data;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * サーバー設定取得APIのルート
 */
@Data
@Root(name = "api_xml", strict = false)
public class Server {

    @SuppressWarnings("unused")
    @Element(name = "head")
    private Head mHead;

    @SuppressWarnings("unused")
    @Element(name = "body", required = false)
    private Body mBody;

    public static class Body {
        // Response
        @SuppressWarnings("unused")
        @Element(name = "response_info")
        private ResponseInfo mResponseInfo;

        // Request
        @SuppressWarnings("unused")
        @Element(name = "request_info")
        private RequestInfo mRequestInfo;

        public static class RequestInfo {
        }

        public static class ResponseInfo {
            // サーバー情報
            @SuppressWarnings("unused")
            @Element(name = "server_info")
            private ServerInfo mServerInfo;

            /**
             * server_info, api_cacheterm, api_datetime and media_list are all required, so a
             * response missing any of them fails to deserialize.
             */
            public static class ServerInfo {
                // APIキャッシュ期間
                @SuppressWarnings("unused")
                @Element(name = "api_cacheterm")
                private int mApiCacheTerm;

                // API日時
                @SuppressWarnings("unused")
                @Element(name = "api_datetime")
                private String mApiDateTime;

                // 取得メディアリスト
                @SuppressWarnings("unused")
                @ElementList(name = "media_list")
                private List<Media> mMediaList;

                public int getApiCacheTerm() {
                    return mApiCacheTerm;
                }

                public String getApiDateTime() {
                    return mApiDateTime;
                }

                /**
                 * Each media entry needs both media_id and api_cacheterm; the cache term is an
                 * int, so non-numeric text fails the read.
                 */
                public static class Media {
                    // メディアID
                    @SuppressWarnings("unused")
                    @Element(name = "media_id")
                    private String mMediaId;

                    // メディアキャッシュ期間
                    @SuppressWarnings("unused")
                    @Element(name = "api_cacheterm")
                    private int mApiCacheterm;

                    public int getApiCacheterm() {
                        return mApiCacheterm;
                    }

                    public String getMediaId() {
                        return mMediaId;
                    }
                }
            }
        }
    }

    /**
     * Walks from body to response_info to server_info. It throws NullPointerException when the
     * optional body element was absent, so call it only after confirming the body exists.
     */
    public Body.ResponseInfo.ServerInfo getServerInfo() {
        return mBody.mResponseInfo.mServerInfo;
    }

    /**
     * Follows the same path as getServerInfo and returns the media list, which ServerInfo itself
     * exposes no getter for; it has the same NullPointerException precondition on the body.
     */
    public List<Body.ResponseInfo.ServerInfo.Media> getMediaList() {
        return mBody.mResponseInfo.mServerInfo.mMediaList;
    }
}
