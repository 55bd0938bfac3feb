/*
 * Carries the paging counters of a search result (count, maxcount, maxpage and page) as
 * serializable fields with Lombok getters and setters.
 */
package com.ralrorel.app.data.pojo;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

import org.simpleframework.xml.Element;

/**
 * Human Dbの検索結果取得用POJOクラス
 */
@SuppressWarnings({"WeakerAccess", "unused"})
@Element(name = "page_info", required = false)
public class HumanDbSearchPageInfo implements Serializable {
    // Each counter is optional in the XML and stays 0 when its element is missing.
    @Getter
    @Setter
    @Element(name = "count", required = false)
    private int mCount;
    @Getter
    @Setter
    @Element(name = "maxcount", required = false)
    private int mMaxCount;
    @Getter
    @Setter
    @Element(name = "maxpage", required = false)
    private int mMaxPage;
    @Getter
    @Setter
    @Element(name = "page", required = false)
    private int mPage;
}
