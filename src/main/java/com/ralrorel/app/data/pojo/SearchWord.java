/*
 * One entry of the search word ranking, holding rank and word as optional text. Simple XML creates
 * it through the explicit no-argument constructor and fills the fields by reflection.
 */
package com.ralrorel.app.data.pojo;

import java.io.Serializable;

import org.simpleframework.xml.Element;

/**
 * 検索ワードランキングの検索ワード情報
 */
@Element(name = "searchword", required = false)
public class SearchWord implements Serializable {

    @Element(name = "rank", required = false)
    private String mRank;
    @Element(name = "word", required = false)
    private String mWord;

    public SearchWord() {
    }

    public String getRank() {
        return mRank;
    }

    public String getWord() {
        return mWord;
    }
}
