/*
 * Read-only record of a book page as listed in results. It has no setters or constructor, so only
 * Simple XML fills it, through field reflection, and each absent element leaves its field null.
 */
package com.ralrorel.app.data.pojo;

import org.simpleframework.xml.Element;

/**
 * 書籍ページ情報
 */
@Element(name = "page_info", required = false)
public class PageInfo {

    @Element(name = "book_name", required = false)
    private String mBookName;
    @Element(name = "chapter_name", required = false)
    private String mChapterName;
    @Element(name = "page_id", required = false)
    private String mPageID;
    /**
     * Kept as text, unlike the int in Page, so an empty or non-numeric page_number still
     * deserializes and callers must parse it themselves.
     */
    @Element(name = "page_number", required = false)
    private String mPageNumber;
    @Element(name = "rank", required = false)
    private String mRank;
    @Element(name = "volume_name", required = false)
    private String mVolumeName;

    public String getBookName() {
        return mBookName;
    }

    public String getChapterName() {
        return mChapterName;
    }

    public String getPageID() {
        return mPageID;
    }

    public String getPageNumber() {
        return mPageNumber;
    }

    public String getRank() {
        return mRank;
    }

    public String getVolumeName() {
        return mVolumeName;
    }
}
