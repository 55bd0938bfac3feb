/*
 * Holds one search hit as a plain bean: every field is a String stored and returned unchanged,
 * with no parsing, checking or defaulting, so each getter returns null until its setter has been
 * called. The extra boolean tells whether the instance marks a list section header rather than a
 * hit, and it is false until set. Since every field is a String or a boolean, an instance can go
 * through standard Java serialization as a whole.
 */
package com.ralrorel.app.data;

import java.io.Serializable;

/**
 * 検索結果データ.
 */
public class SearchResultData implements Serializable {

    private String mMediaId;
    private String mMenName;
    private String mMenId;
    private String mMagazineID;
    /**
     * Dates, page numbers and ids are kept as text; any conversion to numbers or dates is left to
     * the code that reads them.
     */
    private String mPublishDate;
    private String mPageID;
    private String mPageNumber;
    private String mTitleHeadline;
    private String mOtherHeadLine;
    private String mGroupId;
    /**
     * The flag fields are strings too, so readers compare text, and a null flag is not the same as
     * any value that was set.
     */
    private String mPaperPublishExpiredFlag;
    private String mMediaName;
    private String mDigitalOriginalFlag;
    private String mPastDataFlag;
    private String mApiImageUrl;
    private String mNewsCategoryNameLv1;
    private String mNewsCategoryNameLv2;
    // ListViewに表示する時のヘッダ判定に使用するフラグ。
    private boolean mIsSectionHeader;

    // Getter --------------------------------------------------

    public String getApiImageUrl() {
        return mApiImageUrl;
    }

    public String getDigitalOriginalFlag() {
        return mDigitalOriginalFlag;
    }

    public String getGroupId() {
        return mGroupId;
    }

    public String getMagazineID() {
        return mMagazineID;
    }

    public String getMediaId() {
        return mMediaId;
    }

    public String getMediaName() {
        return mMediaName;
    }

    public String getMenId() {
        return mMenId;
    }

    public String getMenName() {
        return mMenName;
    }

    public String getNewsCategoryNameLv1() {
        return mNewsCategoryNameLv1;
    }

    public String getNewsCategoryNameLv2() {
        return mNewsCategoryNameLv2;
    }

    public String getOtherHeadLine() {
        return mOtherHeadLine;
    }

    public String getPageID() {
        return mPageID;
    }

    public String getPageNumber() {
        return mPageNumber;
    }

    public String getPaperPublishExpiredFlag() {
        return mPaperPublishExpiredFlag;
    }

    public String getPastDataFlag() {
        return mPastDataFlag;
    }

    public String getPublishDate() {
        return mPublishDate;
    }

    public String getTitleHeadline() {
        return mTitleHeadline;
    }

    /**
     * Returns false unless setSectionHeader(true) was called, because the primitive field has no
     * initializer.
     */
    public boolean isSectionHeader() {
        return mIsSectionHeader;
    }

    // Setter --------------------------------------------------

    public void setApiImageUrl(String apiImageUrl) {
        mApiImageUrl = apiImageUrl;
    }

    public void setDigitalOriginalFlag(String digitalOriginalFlag) {
        mDigitalOriginalFlag = digitalOriginalFlag;
    }

    public void setGroupId(String mGroupId) {
        // The parameter has the same name as the field, so this. is required; without it the
        // parameter would be assigned to itself and the field would stay null.
        this.mGroupId = mGroupId;
    }

    public void setMagazineID(String magazineID) {
        mMagazineID = magazineID;
    }

    public void setMediaId(String mediaId) {
        mMediaId = mediaId;
    }

    public void setMediaName(String mediaName) {
        mMediaName = mediaName;
    }

    public void setMenId(String menId) {
        mMenId = menId;
    }

    public void setMenName(String menName) {
        mMenName = menName;
    }

    public void setNewsCategoryNameLv1(String newsCategoryNameLv1) {
        mNewsCategoryNameLv1 = newsCategoryNameLv1;
    }

    public void setNewsCategoryNameLv2(String newsCategoryNameLv2) {
        mNewsCategoryNameLv2 = newsCategoryNameLv2;
    }

    public void setOtherHeadLine(String otherHeadLine) {
        mOtherHeadLine = otherHeadLine;
    }

    public void setPageID(String pageID) {
        mPageID = pageID;
    }

    public void setPageNumber(String pageNumber) {
        mPageNumber = pageNumber;
    }

    public void setPaperPublishExpiredFlag(String paperPublishExpiredFlag) {
        mPaperPublishExpiredFlag = paperPublishExpiredFlag;
    }

    public void setPastDataFlag(String pastDataFlag) {
        mPastDataFlag = pastDataFlag;
    }

    public void setPublishDate(String publishDate) {
        mPublishDate = publishDate;
    }

    /**
     * Only this setter writes the header flag, and it writes nothing else, so a header instance
     * can still carry values in its other fields.
     */
    public void setSectionHeader(boolean sectionHeader) {
        this.mIsSectionHeader = sectionHeader;
    }

    public void setTitleHeadline(String titleHeadline) {
        mTitleHeadline = titleHeadline;
    }
}
