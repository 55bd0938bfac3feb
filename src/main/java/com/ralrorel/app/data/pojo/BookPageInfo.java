/*
 * Carries one page entry of a book as read by Simple XML. It holds the book, volume and chapter
 * ids and names, the page id and number, text excerpts, marker, memo, star, rank, highlights and
 * view date, plus a plain isChecked flag. Every element is optional, so a missing string stays
 * null and a missing int stays 0.
 */
package com.ralrorel.app.data.pojo;

import java.io.Serializable;
import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Text;

import lombok.Getter;
import lombok.Setter;

@Element(name = "bookpage_info", required = false)
@Getter
@Setter
public class BookPageInfo implements Serializable {
    @Element(name = "book_id", required = false)
    private String mBookId;

    @Element(name = "book_name", required = false)
    private String mBookName;

    @Element(name = "cutout_text", required = false)
    private String mCutoutText;

    /**
     * A missing delete_flag reads as 0, the same as an explicit 0.
     */
    @Element(name = "delete_flag", required = false)
    private int mDeleteFlag;

    @Element(name = "extracted_text_pc", required = false)
    private String mExtractedTextPc;

    @Element(name = "extracted_text_sp", required = false)
    private String mExtractedTextSp;

    /**
     * ハイライトタイプ
     */
    @ElementList(name = "highlight_list", required = false)
    private ArrayList<String> mHighlightList;

    @Element(name = "marker", required = false)
    private String mMarker;

    @Element(name = "memo", required = false)
    private String mMemo;

    @Element(name = "message_long", required = false)
    private String mMessageLong;

    @Element(name = "message_short", required = false)
    private String mMessageShort;

    @Element(name = "neighbor_text", required = false)
    private String mNeighborText;

    /**
     * ページID
     */
    @Element(name = "page_id", required = false)
    private String mPageId;

    /**
     * ページ番号
     */
    @Element(name = "page_number", required = false)
    private int mPageNumber;

    @Element(name = "rank", required = false)
    private String mRank;

    @Element(name = "star", required = false)
    private int mStar;

    /**
     * 閲覧日時
     */
    @Path("view_date")
    @Text(required = false)
    private String mViewDate;

    @Element(name = "volume_id", required = false)
    private String mVolumeId;

    @Element(name = "volume_name", required = false)
    private String mVolumeName;

    @Element(name = "chapter_id", required = false)
    private String mChapterId;

    @Element(name = "chapter_name", required = false)
    private String mChapterName;

    /**
     * Has no XML annotation, so it is not filled from the response. It starts as false and is
     * changed directly as a public field.
     */
    public boolean isChecked;

}
