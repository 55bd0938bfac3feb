/*
 * Mutable holder for one list entry, which is flagged as either a page item or an item that may
 * have a photo. It also carries ids, titles, a page number and category names. Fields are public
 * and also exposed through getters and setters, so both paths read and write the same state. The
 * full constructor sets eleven fields. movieFlag, both category names and mediaID stay null until
 * a setter or a direct write fills them.
 */
package com.ralrorel.app.data.models;

public class ItemData
{
    /**
     * These false defaults matter only for the no-argument constructor, since the full constructor
     * overwrites both flags.
     */
    public boolean isPageItem = false;
    public boolean isHavePhoto = false;

    /**
     * The full constructor sets this int, and it stays 0 when the no-argument constructor is used.
     */
    public int index;

    public int pageIndex;

    public String movieFlag;

    public String title;

    public String title_headline;

    /**
     * Stored as a String, separate from the int pageIndex, and nothing here keeps the two in
     * agreement.
     */
    public String pageNumber;

    public String topicID;

    public String menID;

    public String photo;

    public String photoPlus;
    public String newsCategoryNameLv1;
    public String newsCategoryNameLv2;
    public String mediaID;

    /**
     * Argument order puts the two booleans first, then index and pageIndex, then seven Strings.
     * Strings in adjacent slots such as topicID and menID can be swapped without a compile error.
     */
    public ItemData(boolean isPageItem, boolean isHavePhoto,int index,int pageIndex,
                    String title, String title_headline, String pageNumber,
                    String topicID, String menID, String photo, String photoPlus) {
        this.isPageItem = isPageItem;
        this.isHavePhoto = isHavePhoto;
        this.index = index;
        this.pageIndex = pageIndex;
        this.title = title;
        this.title_headline = title_headline;
        this.pageNumber = pageNumber;
        this.topicID = topicID;
        this.menID = menID;
        this.photo = photo;
        this.photoPlus = photoPlus;
    }

    /**
     * Leaves every String null and both ints at 0, so callers must fill the fields before use.
     */
    public ItemData(){ }

    /**
     * The two flag getters use the is prefix, while their setters drop it, as in setPageItem.
     */
    public boolean isPageItem()
    {
        return isPageItem;
    }

    public boolean isHavePhoto()
    {
        return isHavePhoto;
    }

    public void setPageItem(boolean pageItem)
    {
        isPageItem = pageItem;
    }

    public void setHavePhoto(boolean havePhoto)
    {
        isHavePhoto = havePhoto;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getIndex()
    {
        return index;
    }

    public String getTitle()
    {
        return title;
    }

    public String getTitle_headline()
    {
        return title_headline;
    }

    public String getPageNumber()
    {
        return pageNumber;
    }

    public String getTopicID()
    {
        return topicID;
    }

    public String getMenID()
    {
        return menID;
    }


    public String getPhoto()
    {
        return photo;
    }

    public String getPhotoPlus()
    {
        return photoPlus;
    }

    public String getMovieFlag() {
        return movieFlag;
    }

    public void setIndex(int index)
    {
        this.index = index;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public void setTitle_headline(String title_headline)
    {
        this.title_headline = title_headline;
    }

    public void setPageNumber(String pageNumber)
    {
        this.pageNumber = pageNumber;
    }

    public void setTopicID(String topicID)
    {
        this.topicID = topicID;
    }

    public void setMenID(String menID)
    {
        this.menID = menID;
    }

    public void setPhoto(String photo)
    {
        this.photo = photo;
    }

    public void setPhotoPlus(String photoPlus)
    {
        this.photoPlus = photoPlus;
    }

    public String getNewsCategoryNameLv1() {
        return newsCategoryNameLv1;
    }

    public String getNewsCategoryNameLv2() {
        return newsCategoryNameLv2;
    }

    public void setMovieFlag(String movieFlag) {
        this.movieFlag = movieFlag;
    }

    public void setNewsCategoryNameLv1(String newsCategoryNameLv1) {
        this.newsCategoryNameLv1 = newsCategoryNameLv1;
    }

    public void setNewsCategoryNameLv2(String newsCategoryNameLv2) {
        this.newsCategoryNameLv2 = newsCategoryNameLv2;
    }

    /**
     * No constructor sets mediaID, so it is null unless it is set here or through the public
     * field.
     */
    public String getMediaID() { return mediaID;}

    public void setMediaID(String mediaID) {this.mediaID = mediaID; }
}
