/*
 * Maps the <head> block that the api_xml replies share. code and status are required, so a head
 * missing either fails parsing, while api_type and messages may be null. The class has getters
 * only.
 */
package com.ralrorel.app.data.pojo;

import java.io.Serializable;

import org.simpleframework.xml.Element;

@Element(name = "head", required = false)
public class Head implements Serializable {

    @Element(name = "api_type", required = false)
    private String mApiType;

    @Element(name = "code")
    private String mCode;//コード

    @Element(name = "messages",required = false)
    private String mMessages;//結果メッセージ

    @Element(name = "status")
    private String mStatus;//ステータス

    public String getApiType() {
        return mApiType;
    }

    public String getCode() {
        return mCode;
    }

    public String getMessages() {
        return mMessages;
    }

    public String getStatus() {
        return mStatus;
    }
}
