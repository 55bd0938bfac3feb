/*
 * Holds one page returned by the page retrieval API, filled by the Simple XML framework from a
 * page element and readable or changeable through plain getters and setters. Every element is
 * optional. An absent string field stays null and an absent page_number stays 0. It implements
 * Serializable so a page can be passed through Java serialization.
 */
package com.ralrorel.app.data.pojo;

import java.io.Serializable;

import org.simpleframework.xml.Element;

/**
 * ページ取得APIのページ情報
 */
@Element(name = "page", required = false)
public class Page implements Serializable {

    @Element(name = "book_name", required = false)
    private String mBookName;
    @Element(name = "chapter_name", required = false)
    private String mChapterName;
    /**
     * Taken from next_pageid and left null when that element is missing.
     */
    @Element(name = "next_pageid", required = false)
    private String mNextPageId;
    @Element(name = "page_id", required = false)
    private String mPageId;
    /**
     * Parsed as an int, so a missing page_number leaves 0, while non-numeric text makes the read
     * fail rather than storing the text.
     */
    @Element(name = "page_number", required = false)
    private int mPageNumber;
    @Element(name = "prev_pageid", required = false)
    private String mPrevPageId;
    @Element(name = "text", required = false)
    private String mText;
    /**
     * Kept apart from text: text_ruby is stored as sent, and nothing here derives one field from
     * the other.
     */
    @Element(name = "text_ruby", required = false)
    private String mTextRuby;
    @Element(name = "volume_name", required = false)
    private String mVolumeName;

    public String getBookName() {
        return mBookName;
    }

    public String getChapterName() {
        return mChapterName;
    }

    public String getNextPageId() {
        return mNextPageId;
    }

    public String getPageId() {
        return mPageId;
    }

    public int getPageNumber() {
        return mPageNumber;
    }

    public String getPrevPageId() {
        return mPrevPageId;
    }

    public String getText() {
        return mText;
    }

    public String getTextRuby() {
        return mTextRuby;
    }

    public String getVolumeName() {
        return mVolumeName;
    }

    public void setBookName(String bookName) {
        mBookName = bookName;
    }

    public void setChapterName(String chapterName) {
        mChapterName = chapterName;
    }

    public void setNextPageId(String nextPageId) {
        mNextPageId = nextPageId;
    }

    public void setPageId(String pageId) {
        mPageId = pageId;
    }

    public void setPageNumber(int pageNumber) {
        mPageNumber = pageNumber;
    }

    public void setPrevPageId(String prevPageId) {
        mPrevPageId = prevPageId;
    }

    public void setText(String text) {
        mText = text;
    }

    public void setTextRuby(String textRuby) {
        mTextRuby = textRuby;
    }

    public void setVolumeName(String volumeName) {
        mVolumeName = volumeName;
    }
}
