/*
 * Pairs a men_name with its last_update_datetime, both kept as raw strings from optional XML
 * elements behind plain getters and setters; the date text is not parsed here.
 */
package com.ralrorel.app.data.pojo;

import java.io.Serializable;

import org.simpleframework.xml.Element;

/**
 * 目次データ更新日時POJOクラス
 */
@Element(name = "men", required = false)
public class MenUpdate implements Serializable {
    @Element(name = "men_name", required = false)
    private String mMenName;
    /**
     * Stays null when the element is missing.
     */
    @Element(name = "last_update_datetime", required = false)
    private String mLastUpdateDatetime;

    public String getLastUpdateDatetime() {
        return mLastUpdateDatetime;
    }

    public String getMenName() {
        return mMenName;
    }

    public void setLastUpdateDatetime(String lastUpdateDatetime) {
        mLastUpdateDatetime = lastUpdateDatetime;
    }

    public void setMenName(String menName) {
        mMenName = menName;
    }
}
