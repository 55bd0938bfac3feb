/*
 * Holds one article read from XML by the Simple XML framework, which fills the annotated private
 * fields directly, with the nested types Image (holding ImageSize entries), Movie and NewsBody for
 * the repeated sections. Every mapped element is marked required = false, so a missing element
 * leaves its field at its starting value: null for Strings and lists, 0 for ints, and empty text
 * for memo and marker. The getters and setters only read and replace fields, with no checks or
 * copies, so any list handed out is the live list inside the article. All four types implement
 * Serializable, so a whole article tree can also be stored or passed with Java serialization.
 */
package com.ralrorel.app.data.pojo;

import java.io.Serializable;
import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

/**
 * Serializable is implemented without a declared serialVersionUID, so the JVM derives one from the
 * class shape. Adding, removing, renaming or retyping a field changes it, and articles serialized
 * before the change then fail to deserialize.
 */
@Element(name = "article", required = false)
public class Article implements Serializable {

  /**
   * Not annotated, so the XML reader never sets it. It starts false and changes only when code
   * writes the public field directly. It is not transient, so Java serialization keeps its value.
   */
  public boolean isChecked;

  /**
   * The four api_* Strings are stored exactly as read. Nothing in this class parses or validates
   * them, so any structure they carry is handled by the code that uses them.
   */
  @Element(name = "api_category_next", required = false)
  private String mApiCategoryNext;
  @Element(name = "api_category_previous", required = false)
  private String mApiCategoryPrevious;
  @Element(name = "api_continue_next", required = false)
  private String mApiContinueNext;
  @Element(name = "api_continue_previous", required = false)
  private String mApiContinuePrevious;
  /**
   * The framework converts int fields such as this one from the element text. An absent element
   * leaves 0, so a stored 0 and a missing element look the same. Non-numeric text makes the
   * conversion fail rather than fall back to 0.
   */
  @Element(name = "api_group_status", required = false)
  private int mApiGroupStatus;
  @Element(name = "api_pay_status", required = false)
  private int mApiPayStatus;
  @Element(name = "clip_kind", required = false)
  private int mClipKind;
  @Element(name = "copyright", required = false)
  private String mCopyright;
  @Element(name = "digital_original_flag", required = false)
  private int mDigitalOriginalFlag;
  /**
   * Held as a String, so any ordering done on it compares text. For example, "10" sorts before "9"
   * unless the caller parses it to a number first.
   */
  @Element(name = "group_id", required = false)
  private String mGroupId;
  @Element(name = "group_order", required = false)
  private String mGroupOrder;
  /**
   * Maps a wrapping image_list element whose children become Image entries. If the wrapper is
   * absent, the field stays null rather than becoming an empty list, so code iterating it must
   * check for null first.
   */
  @ElementList(name = "image_list", required = false)
  private ArrayList<Image> mImageList;
  @Element(name = "media_id", required = false)
  private String mMediaId;
  @Element(name = "media_name", required = false)
  private String mMediaName;
  @Element(name = "men_id", required = false)
  private String mMenId;
  @Element(name = "men_name", required = false)
  private String mMenName;
  @Element(name = "men_name_display", required = false)
  private String mMenNameDisplay;
  @Element(name = "men_order", required = false)
  private String mMenOrder;
  /**
   * Read independently of movie_list, and nothing here keeps the two consistent. A flag of 1 does
   * not guarantee a non-null movie list, and a list can be present while the flag is 0.
   */
  @Element(name = "movie_flag", required = false)
  private int mMovieFlag;
  @ElementList(name = "movie_list", required = false)
  private ArrayList<Movie> mMovieList;
  @Element(name = "new_flag", required = false)
  private int mNewFlag;
  /**
   * Body text arrives as a list of NewsBody parts rather than one string, and the list is null
   * when news_body_list is absent.
   */
  @ElementList(name = "news_body_list", required = false)
  private ArrayList<NewsBody> mNewsBodyList;
  /**
   * The two category ids and the two level names are separate fields. The class does not check
   * that an id and a name belong together, and any of the four can be null on its own.
   */
  @Element(name = "news_category_id_1", required = false)
  private String mNewsCategoryId1;
  @Element(name = "news_category_id_2", required = false)
  private String mNewsCategoryId2;
  @Element(name = "news_category_name_lv1", required = false)
  private String mNewsCategoryNameLv1;
  @Element(name = "news_category_name_lv2", required = false)
  private String mNewsCategoryNameLv2;
  @Element(name = "news_xml_filename", required = false)
  private String mNewsXmlFilename;
  /**
   * Unlike the int flags, this flag and voice_flag are Strings. Their text is kept even when it is
   * not numeric, and an absent element gives null rather than 0.
   */
  @Element(name = "non_recommend_flag", required = false)
  private String mNonRecommendFlag;
  @Element(name = "other_headline_data", required = false)
  private String mOtherHeadlineData;
  @Element(name = "other_headline_data_jikai", required = false)
  private String mOtherHeadlineDataJikai;
  @Element(name = "other_headline_data_jikai_ruby", required = false)
  private String mOtherHeadlineDataJikaiRuby;
  @Element(name = "other_headline_data_ruby", required = false)
  private String mOtherHeadlineDataRuby;
  /**
   * The element name past_data_flag, not the Java field name, binds this field to the XML.
   * Renaming the field therefore leaves parsing unchanged, but it changes the Java-serialized
   * form.
   */
  @Element(name = "past_data_flag", required = false)
  private int mPastDatalFlag;
  /**
   * The publish and save dates are all raw text. No parsing or time-zone handling happens here,
   * and the start and end values are not checked to be in order.
   */
  @Element(name = "publish_date", required = false)
  private String mPublishDate;
  @Element(name = "publish_date_display", required = false)
  private String mPublishDateDisplay;
  @Element(name = "publish_datetime_end", required = false)
  private String mPublishDatetimeEnd;
  @Element(name = "publish_datetime_start", required = false)
  private String mPublishDatetimeStart;
  @Element(name = "save_date", required = false)
  private String mSaveDate;
  /**
   * An int like the flags, so star = 0 is returned both for a literal 0 and for an article with no
   * star element.
   */
  @Element(name = "star", required = false)
  private int mStar;
  /**
   * Each headline here, and each caption and body text in the nested types, comes in up to four
   * variants: plain, _ruby, _jikai and _jikai_ruby. Each variant is read from its own element, so
   * any one can be null while the others are set.
   */
  @Element(name = "title_headline", required = false)
  private String mTitleHeadline;
  @Element(name = "title_headline_jikai", required = false)
  private String mTitleHeadlineJikai;
  @Element(name = "title_headline_jikai_ruby", required = false)
  private String mTitleHeadlineJikaiRuby;
  @Element(name = "title_headline_ruby", required = false)
  private String mTitleHeadlineRuby;
  @Element(name = "voice_flag", required = false)
  private String mVoiceFlag;
  @Element(name = "voice_url", required = false)
  private String mVoiceUrl;

  /**
   * memo and marker start as empty Strings instead of null. A missing element keeps that starting
   * value, so their getters return non-null text unless a setter has stored null.
   */
  @Element(name = "memo", required = false)
  private String mMemo = "";
  @Element(name = "marker", required = false)
  private String mMarker = "";


  // ------------------------------------------------------------------- //

  public String getApiCategoryNext() {
    return mApiCategoryNext;
  }

  public String getApiCategoryPrevious() {
    return mApiCategoryPrevious;
  }

  public String getApiContinueNext() {
    return mApiContinueNext;
  }

  public String getApiContinuePrevious() {
    return mApiContinuePrevious;
  }

  public int getApiGroupStatus() {
    return mApiGroupStatus;
  }

  public int getApiPayStatus() {
    return mApiPayStatus;
  }

  public int getClipKind() {
    return mClipKind;
  }

  public String getCopyright() {
    return mCopyright;
  }

  public int getDigitalOriginalFlag() {
    return mDigitalOriginalFlag;
  }

  public String getGroupId() {
    return mGroupId;
  }

  public String getGroupOrder() {
    return mGroupOrder;
  }

  /**
   * Returns the article's own list, not a copy. Adding or removing entries through it changes this
   * article, and the result may be null.
   */
  public ArrayList<Image> getImageList() {
    return mImageList;
  }

  public String getMarker() {
    return mMarker;
  }

  public String getMediaId() {
    return mMediaId;
  }

  public String getMediaName() {
    return mMediaName;
  }

  public String getMemo() {
    return mMemo;
  }

  public String getMenId() {
    return mMenId;
  }

  public String getMenName() {
    return mMenName;
  }

  public String getMenNameDisplay() {
    return mMenNameDisplay;
  }

  public String getMenOrder() {
    return mMenOrder;
  }

  public int getMovieFlag() {
    return mMovieFlag;
  }

  public ArrayList<Movie> getMovieList() {
    return mMovieList;
  }

  public int getNewFlag() {
    return mNewFlag;
  }

  public ArrayList<NewsBody> getNewsBodyList() {
    return mNewsBodyList;
  }

  public String getNewsCategoryId1() {
    return mNewsCategoryId1;
  }

  public String getNewsCategoryId2() {
    return mNewsCategoryId2;
  }

  public String getNewsCategoryNameLv1() {
    return mNewsCategoryNameLv1;
  }

  public String getNewsCategoryNameLv2() {
    return mNewsCategoryNameLv2;
  }

  public String getNewsXmlFilename() {
    return mNewsXmlFilename;
  }

  public String getNonRecommendFlag() {
    return mNonRecommendFlag;
  }

  public String getOtherHeadlineData() {
    return mOtherHeadlineData;
  }

  public String getOtherHeadlineDataJikai() {
    return mOtherHeadlineDataJikai;
  }

  public String getOtherHeadlineDataJikaiRuby() {
    return mOtherHeadlineDataJikaiRuby;
  }

  public String getOtherHeadlineDataRuby() {
    return mOtherHeadlineDataRuby;
  }

  /**
   * The accessor names follow the field name as it stands. Callers must use these exact spellings,
   * whatever the XML element is called.
   */
  public int getPastDatalFlag() {
    return mPastDatalFlag;
  }

  public String getPublishDate() {
    return mPublishDate;
  }

  public String getPublishDateDisplay() {
    return mPublishDateDisplay;
  }

  public String getPublishDatetimeEnd() {
    return mPublishDatetimeEnd;
  }

  public String getPublishDatetimeStart() {
    return mPublishDatetimeStart;
  }

  public String getSaveDate() {
    return mSaveDate;
  }

  /**
   * Gives no way to tell "absent" from zero. A caller that needs that distinction cannot get it
   * from this getter.
   */
  public int getStar() {
    return mStar;
  }

  public String getTitleHeadline() {
    return mTitleHeadline;
  }

  public String getTitleHeadlineJikai() {
    return mTitleHeadlineJikai;
  }

  public String getTitleHeadlineJikaiRuby() {
    return mTitleHeadlineJikaiRuby;
  }

  public String getTitleHeadlineRuby() {
    return mTitleHeadlineRuby;
  }

  public String getVoiceFlag() {
    return mVoiceFlag;
  }

  public String getVoiceUrl() {
    return mVoiceUrl;
  }

  public void setApiCategoryNext(String pApiCategoryNext) {
    mApiCategoryNext = pApiCategoryNext;
  }

  public void setApiCategoryPrevious(String pApiCategoryPrevious) {
    mApiCategoryPrevious = pApiCategoryPrevious;
  }

  public void setApiContinueNext(String pApiContinueNext) {
    mApiContinueNext = pApiContinueNext;
  }

  public void setApiContinuePrevious(String pApiContinuePrevious) {
    mApiContinuePrevious = pApiContinuePrevious;
  }

  public void setApiGroupStatus(int pApiGroupStatus) {
    mApiGroupStatus = pApiGroupStatus;
  }

  public void setApiPayStatus(int pApiPayStatus) {
    mApiPayStatus = pApiPayStatus;
  }

  public void setClipKind(int pClipKind) {
    mClipKind = pClipKind;
  }

  public void setCopyright(String pCopyright) {
    mCopyright = pCopyright;
  }

  public void setDigitalOriginalFlag(int pDigitalOriginalFlag) {
    mDigitalOriginalFlag = pDigitalOriginalFlag;
  }

  public void setGroupId(String pGroupId) {
    mGroupId = pGroupId;
  }

  public void setGroupOrder(String pGroupOrder) {
    mGroupOrder = pGroupOrder;
  }

  /**
   * Stores the caller's list by reference, so later changes the caller makes to that list show up
   * in this article. Null is accepted and leaves the article with no image list.
   */
  public void setImageList(ArrayList<Image> pImageList) {
    mImageList = pImageList;
  }

  /**
   * No check is made here, so passing null replaces the non-null default and getMarker then
   * returns null.
   */
  public void setMarker(String pMarker) {
    mMarker = pMarker;
  }

  public void setMediaId(String pMediaId) {
    mMediaId = pMediaId;
  }

  public void setMediaName(String pMediaName) {
    mMediaName = pMediaName;
  }

  public void setMemo(String pMemo) {
    mMemo = pMemo;
  }

  public void setMenId(String pMenId) {
    mMenId = pMenId;
  }

  public void setMenName(String pMenName) {
    mMenName = pMenName;
  }

  public void setMenNameDisplay(String pMenNameDisplay) {
    mMenNameDisplay = pMenNameDisplay;
  }

  public void setMenOrder(String pMenOrder) {
    mMenOrder = pMenOrder;
  }

  public void setMovieFlag(int pMovieFlag) {
    mMovieFlag = pMovieFlag;
  }

  /**
   * Stores the reference as given and does not update movie_flag, so the flag and the list can
   * disagree after this call.
   */
  public void setMovieList(ArrayList<Movie> pMovieList) {
    mMovieList = pMovieList;
  }

  public void setNewFlag(int pNewFlag) {
    mNewFlag = pNewFlag;
  }

  /**
   * Replaces the whole body list by reference. Editing one part in place instead means changing an
   * entry of the list returned by getNewsBodyList.
   */
  public void setNewsBodyList(ArrayList<NewsBody> pNewsBodyList) {
    mNewsBodyList = pNewsBodyList;
  }

  public void setNewsCategoryId1(String pNewsCategoryId1) {
    mNewsCategoryId1 = pNewsCategoryId1;
  }

  public void setNewsCategoryId2(String pNewsCategoryId2) {
    mNewsCategoryId2 = pNewsCategoryId2;
  }

  public void setNewsCategoryNameLv1(String pNewsCategoryNameLv1) {
    mNewsCategoryNameLv1 = pNewsCategoryNameLv1;
  }

  public void setNewsCategoryNameLv2(String pNewsCategoryNameLv2) {
    mNewsCategoryNameLv2 = pNewsCategoryNameLv2;
  }

  public void setNewsXmlFilename(String pNewsXmlFilename) {
    mNewsXmlFilename = pNewsXmlFilename;
  }

  public void setNonRecommendFlag(String pNonRecommendFlag) {
    mNonRecommendFlag = pNonRecommendFlag;
  }

  public void setOtherHeadlineData(String pOtherHeadlineData) {
    mOtherHeadlineData = pOtherHeadlineData;
  }

  public void setOtherHeadlineDataJikai(String pOtherHeadlineDataJikai) {
    mOtherHeadlineDataJikai = pOtherHeadlineDataJikai;
  }

  public void setOtherHeadlineDataJikaiRuby(String pOtherHeadlineDataJikaiRuby) {
    mOtherHeadlineDataJikaiRuby = pOtherHeadlineDataJikaiRuby;
  }

  public void setOtherHeadlineDataRuby(String pOtherHeadlineDataRuby) {
    mOtherHeadlineDataRuby = pOtherHeadlineDataRuby;
  }

  public void setPastDatalFlag(int pPastDatalFlag) {
    mPastDatalFlag = pPastDatalFlag;
  }

  public void setPublishDate(String pPublishDate) {
    mPublishDate = pPublishDate;
  }

  public void setPublishDateDisplay(String pPublishDateDisplay) {
    mPublishDateDisplay = pPublishDateDisplay;
  }

  public void setPublishDatetimeEnd(String pPublishDatetimeEnd) {
    mPublishDatetimeEnd = pPublishDatetimeEnd;
  }

  public void setPublishDatetimeStart(String pPublishDatetimeStart) {
    mPublishDatetimeStart = pPublishDatetimeStart;
  }

  public void setSaveDate(String pSaveDate) {
    mSaveDate = pSaveDate;
  }

  public void setStar(int pStar) {
    mStar = pStar;
  }

  public void setTitleHeadline(String pTitleHeadline) {
    mTitleHeadline = pTitleHeadline;
  }

  public void setTitleHeadlineJikai(String pTitleHeadlineJikai) {
    mTitleHeadlineJikai = pTitleHeadlineJikai;
  }

  public void setTitleHeadlineJikaiRuby(String pTitleHeadlineJikaiRuby) {
    mTitleHeadlineJikaiRuby = pTitleHeadlineJikaiRuby;
  }

  public void setTitleHeadlineRuby(String pTitleHeadlineRuby) {
    mTitleHeadlineRuby = pTitleHeadlineRuby;
  }

  public void setVoiceFlag(String pVoiceFlag) {
    mVoiceFlag = pVoiceFlag;
  }

  public void setVoiceUrl(String pVoiceUrl) {
    mVoiceUrl = pVoiceUrl;
  }


  // ------------------------------------------------------------------- //

  public static class Image implements Serializable {

    /**
     * One entry of image_list, with the same missing-element rules as Article. Being a static
     * nested class with the implicit no-argument constructor lets the framework create entries
     * without an enclosing Article instance.
     */
    @Element(name = "caption", required = false)
    private String mCaption;
    @Element(name = "caption_jikai", required = false)
    private String mCaptionJikai;
    @Element(name = "caption_jikai_ruby", required = false)
    private String mCaptionJikaiRuby;
    @Element(name = "caption_ruby", required = false)
    private String mCaptionRuby;
    /**
     * A nested wrapped list of ImageSize entries, each pairing a size id with a URL string. It is
     * null when image_size_list is missing.
     */
    @ElementList(name = "image_size_list", required = false)
    private ArrayList<ImageSize> mImageSizeList;
    /**
     * Kept as text, so whatever marks the main image is compared as a String. Nothing here ensures
     * that exactly one Image in a list carries it.
     */
    @Element(name = "main_image_flag", required = false)
    private String mMainImageFlag;
    @Element(name = "material_id", required = false)
    private String mMaterialId;
    /**
     * An Image also carries movie_id and movie_time. Nothing here links it to a Movie in
     * movie_list, so any matching by id is done by callers.
     */
    @Element(name = "movie_id", required = false)
    private String mMovieId;
    @Element(name = "movie_time", required = false)
    private String mMovieTime;

    // ------------------------------------------------------------------- //

    public String getCaption() {
      return mCaption;
    }

    public String getCaptionJikai() {
      return mCaptionJikai;
    }

    public String getCaptionJikaiRuby() {
      return mCaptionJikaiRuby;
    }

    public String getCaptionRuby() {
      return mCaptionRuby;
    }

    /**
     * Returns the live list or null. Nothing here indexes entries by size id, so code picking one
     * URL must search the list by getImageSizeId.
     */
    public ArrayList<ImageSize> getImageSizeList() {
      return mImageSizeList;
    }

    public String getMainImageFlag() {
      return mMainImageFlag;
    }

    public String getMaterialId() {
      return mMaterialId;
    }

    public String getMovieId() {
      return mMovieId;
    }

    public String getMovieTime() {
      return mMovieTime;
    }

    public void setCaption(String pCaption) {
      mCaption = pCaption;
    }

    public void setCaptionJikai(String pCaptionJikai) {
      mCaptionJikai = pCaptionJikai;
    }

    public void setCaptionJikaiRuby(String pCaptionJikaiRuby) {
      mCaptionJikaiRuby = pCaptionJikaiRuby;
    }

    public void setCaptionRuby(String pCaptionRuby) {
      mCaptionRuby = pCaptionRuby;
    }

    public void setImageSizeList(ArrayList<ImageSize> pImageSizeList) {
      mImageSizeList = pImageSizeList;
    }

    public void setMainImageFlag(String pMainImageFlag) {
      mMainImageFlag = pMainImageFlag;
    }

    public void setMaterialId(String pMaterialId) {
      mMaterialId = pMaterialId;
    }

    public void setMovieId(String pMovieId) {
      mMovieId = pMovieId;
    }

    public void setMovieTime(String pMovieTime) {
      mMovieTime = pMovieTime;
    }


    // ------------------------------------------------------------------- //

    public static class ImageSize implements Serializable {

      /**
       * Two plain Strings per entry. Duplicate size ids are not prevented, so a lookup by id must
       * decide which match it takes, for example the first one found.
       */
      @Element(name = "api_image_url", required = false)
      private String mApiImageUrl;
      @Element(name = "image_size_id", required = false)
      private String mImageSizeId;

      // ------------------------------------------------------------------- //

      public String getApiImageUrl() {
        return mApiImageUrl;
      }

      public String getImageSizeId() {
        return mImageSizeId;
      }

      /**
       * Stores the URL text unchanged. It is not checked to be a well-formed URL.
       */
      public void setApiImageUrl(String pApiImageUrl) {
        mApiImageUrl = pApiImageUrl;
      }

      public void setImageSizeId(String pImageSizeId) {
        mImageSizeId = pImageSizeId;
      }

    }

  }

  // ------------------------------------------------------------------- //

  public static class Movie implements Serializable {

    /**
     * One entry of movie_list. Every field, including order and time, is a String, so sorting by
     * order or adding up times needs parsing by the caller; for example, "12" sorts before "3" as
     * text.
     */
    @Element(name = "caption", required = false)
    private String mCaption;
    @Element(name = "caption_jikai", required = false)
    private String mCaptionJikai;
    @Element(name = "caption_jikai_ruby", required = false)
    private String mCaptionJikaiRuby;
    @Element(name = "caption_ruby", required = false)
    private String mCaptionRuby;
    @Element(name = "main_image_flag", required = false)
    private String mMainImageFlag;
    /**
     * The file name and its original form are read from separate elements and may differ or be
     * null independently.
     */
    @Element(name = "movie_filename", required = false)
    private String mMovieFileName;
    @Element(name = "movie_filename_original", required = false)
    private String mMovieFileNameOriginal;
    @Element(name = "movie_id", required = false)
    private String mMovieId;
    @Element(name = "movie_kind", required = false)
    private String mMovieKind;
    @Element(name = "movie_order", required = false)
    private String mMovieOrder;
    @Element(name = "movie_time", required = false)
    private String mMovieTime;
    /**
     * The four URL variants are separate fields, and any of them may be null. Nothing here picks
     * one, so code that falls back from one variant to another must handle each null itself.
     */
    @Element(name = "movie_url_adp", required = false)
    private String mMovieUrlAdp;
    @Element(name = "movie_url_high", required = false)
    private String mMovieUrlHigh;
    @Element(name = "movie_url_low", required = false)
    private String mMovieUrlLow;
    @Element(name = "movie_url_med", required = false)
    private String mMovieUrlMed;

    // ------------------------------------------------------------------- //

    public String getCaption() {
      return mCaption;
    }

    public String getCaptionJikai() {
      return mCaptionJikai;
    }

    public String getCaptionJikaiRuby() {
      return mCaptionJikaiRuby;
    }

    public String getCaptionRuby() {
      return mCaptionRuby;
    }

    public String getMainImageFlag() {
      return mMainImageFlag;
    }

    /**
     * Returns the movie_filename value, which is not derived from movie_filename_original or from
     * any URL field.
     */
    public String getMovieFileName() {
      return mMovieFileName;
    }

    public String getMovieFileNameOriginal() {
      return mMovieFileNameOriginal;
    }

    public String getMovieId() {
      return mMovieId;
    }

    public String getMovieKind() {
      return mMovieKind;
    }

    /**
     * Returns the order as text. Comparing two movies by it with String.compareTo orders "10"
     * before "2".
     */
    public String getMovieOrder() {
      return mMovieOrder;
    }

    public String getMovieTime() {
      return mMovieTime;
    }

    public String getMovieUrlAdp() {
      return mMovieUrlAdp;
    }

    public String getMovieUrlHigh() {
      return mMovieUrlHigh;
    }

    public String getMovieUrlLow() {
      return mMovieUrlLow;
    }

    public String getMovieUrlMed() {
      return mMovieUrlMed;
    }

    public void setCaption(String pCaption) {
      mCaption = pCaption;
    }

    public void setCaptionJikai(String pCaptionJikai) {
      mCaptionJikai = pCaptionJikai;
    }

    public void setCaptionJikaiRuby(String pCaptionJikaiRuby) {
      mCaptionJikaiRuby = pCaptionJikaiRuby;
    }

    public void setCaptionRuby(String pCaptionRuby) {
      mCaptionRuby = pCaptionRuby;
    }

    public void setMainImageFlag(String pMainImageFlag) {
      mMainImageFlag = pMainImageFlag;
    }

    public void setMovieFileName(String pMovieFileName) {
      mMovieFileName = pMovieFileName;
    }

    public void setMovieFileNameOriginal(String pMovieFileNameOriginal) {
      mMovieFileNameOriginal = pMovieFileNameOriginal;
    }

    public void setMovieId(String pMovieId) {
      mMovieId = pMovieId;
    }

    public void setMovieKind(String pMovieKind) {
      mMovieKind = pMovieKind;
    }

    public void setMovieOrder(String pMovieOrder) {
      mMovieOrder = pMovieOrder;
    }

    public void setMovieTime(String pMovieTime) {
      mMovieTime = pMovieTime;
    }

    public void setMovieUrlAdp(String pMovieUrlAdp) {
      mMovieUrlAdp = pMovieUrlAdp;
    }

    public void setMovieUrlHigh(String pMovieUrlHigh) {
      mMovieUrlHigh = pMovieUrlHigh;
    }

    public void setMovieUrlLow(String pMovieUrlLow) {
      mMovieUrlLow = pMovieUrlLow;
    }

    public void setMovieUrlMed(String pMovieUrlMed) {
      mMovieUrlMed = pMovieUrlMed;
    }

  }

  // ------------------------------------------------------------------- //

  public static class NewsBody implements Serializable {

    /**
     * One part of news_body_list: a class id and a design id plus four text variants, all Strings.
     * The ids are not checked against any fixed set of values.
     */
    @Element(name = "text_class_id", required = false)
    private String mTextClassId;
    @Element(name = "text_data", required = false)
    private String mTextData;
    @Element(name = "text_data_ruby", required = false)
    private String mTextDataRuby;
    @Element(name = "text_design_id", required = false)
    private String mTextDesignId;
    @Element(name = "text_jikai", required = false)
    private String mTextJikai;
    @Element(name = "text_jikai_ruby", required = false)
    private String mTextJikaiRuby;

    // ------------------------------------------------------------------- //

    public String getTextClassId() {
      return mTextClassId;
    }

    /**
     * Returns the plain text variant, which can be null even when a _ruby or _jikai variant of the
     * same part is set.
     */
    public String getTextData() {
      return mTextData;
    }

    public String getTextDataRuby() {
      return mTextDataRuby;
    }

    public String getTextDesignId() {
      return mTextDesignId;
    }

    public String getTextJikai() {
      return mTextJikai;
    }

    public String getTextJikaiRuby() {
      return mTextJikaiRuby;
    }

    /**
     * Like every setter in this file, this only replaces the field, with no validation or
     * notification.
     */
    public void setTextClassId(String pTextClassId) {
      mTextClassId = pTextClassId;
    }

    public void setTextData(String pTextData) {
      mTextData = pTextData;
    }

    public void setTextDataRuby(String pTextDataRuby) {
      mTextDataRuby = pTextDataRuby;
    }

    public void setTextDesignId(String pTextDesignId) {
      mTextDesignId = pTextDesignId;
    }

    public void setTextJikai(String pTextJikai) {
      mTextJikai = pTextJikai;
    }

    public void setTextJikaiRuby(String pTextJikaiRuby) {
      mTextJikaiRuby = pTextJikaiRuby;
    }

  }

}
