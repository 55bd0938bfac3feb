/*
 * Holds element names for the api_xml document as public static final String constants, grouped by
 * blank lines, with no methods and no mutable state, so there is no call order to keep. Each field
 * is a compile-time constant, so the Java compiler copies its text into every class that reads it;
 * a value edited here takes effect in those classes only once they are recompiled too. Several
 * fields hold the same text, so two differently named fields can denote one tag. Field names and
 * values often differ in underscores and prefixes, and only the value is ever matched.
 */
package com.ralrorel.app.data;

/**
 * XMLタグ
 **/
public class XmlTag {

    /**
     * XML element names are case-sensitive, so every value here must keep its exact lower-case
     * spelling; changing the case of any literal yields a different tag that will no longer match.
     */
    public static final String ROOT = "api_xml";
    public static final String API_TYPE = "api_type"; //APIの種別
    public static final String API_DATETIME = "api_datetime"; //データ生成の日時
    public static final String API_IMAGE_URL = "api_image_url"; //画像ディレクトリの指定
    public static final String API_CACHETERM = "api_cacheterm"; //キャッシュの有効期限
    public static final String API_GROUP_STATUS = "api_group_status";
    public static final String API_PAY_STATUS = "api_pay_status";
    public static final String REQUEST_INFO = "request_info";
    public static final String SESSION_INFO = "session_info";
    /**
     * STATUS holds status, the same text as MAINTENANCE_STATUS and MAINTENANCE_HR_STATUS further
     * down; equal values cannot be told apart by name alone, so anything that needs to separate
     * them must look at something other than the tag text, such as its enclosing element.
     */
    public static final String STATUS = "status";
    public static final String COUNT_INFO = "count_info";
    public static final String MODE = "mode";
    public static final String COUNT = "count";
    public static final String MAX = "max";
    /**
     * The value has no underscore where the field name has one: the tag is maxcount, and MAX_PAGE
     * is maxpage, while NEXT_PAGEID and PREV_PAGEID keep an underscore after next and prev; only
     * the literal is matched, never the field name.
     */
    public static final String MAX_COUNT = "maxcount";
    public static final String MAX_PAGE = "maxpage";
    public static final String REMAIN = "remain";
    public static final String NEXT_PAGEID = "next_pageid";
    public static final String PREV_PAGEID = "prev_pageid";
    public static final String RESPONSE_INFO = "response_info";

    public static final String DATA_STATUS = "data_status";
    /**
     * These constants carry only tag names; the values sent inside such elements are not stored in
     * this class.
     */
    public static final String PASSWORD = "password";
    public static final String TOKEN = "token";
    /**
     * Written userid with no underscore, as are searchword, searchtype and pushid below, though
     * searchword_list keeps its underscore before list.
     */
    public static final String USER_ID = "userid";
    public static final String USER_RANK = "user_rank";
    public static final String HD_ENABLE_DATE = "hd_enable_date";
    public static final String SEX = "sex";
    public static final String AGE = "age";
    public static final String SEARCH_WORD = "searchword";
    public static final String SEARCHTYPE = "searchtype";
    public static final String PUSH_ID = "pushid";

    public static final String CATEGORY = "category";
    public static final String CATEGORY_LIST = "category_list";
    /**
     * The CATEGORY_ prefix exists only in the field names: the values are baitai_id and
     * baitai_name, so a document must use those bare names for these fields to match.
     */
    public static final String CATEGORY_BAITAI_ID = "baitai_id";
    public static final String CATEGORY_BAITAI_NAME = "baitai_name";
    public static final String CATEGORY_ID_LIST = "category_id_list";
    public static final String CATEGORY_LV1 = "category_lv1";
    public static final String CATEGORY_LV1_1 = "category_lv1_1";
    public static final String CATEGORY_LV1_LIST = "category_lv1_list";
    public static final String CATEGORY_LV2_LIST = "category_lv2_list";
    public static final String LIMIT_RELEASE_LIST = "limit_release_list";
    public static final String MAYBE_WORD_LIST = "maybe_word_list";
    public static final String RELATED_WORD_LIST = "related_word_list";
    public static final String SEARCH_WORD_LIST = "searchword_list";
    public static final String WORD = "word";
    public static final String CATEGORY_LV2 = "category_lv2";
    /**
     * Three similar forms are distinct tags: category_id here, category1_id and category2_id with
     * the digit before the underscore, and categoryid, categoryid1 and categoryid2 without any
     * underscore further down.
     */
    public static final String CATEGORY_ID = "category_id";
    public static final String CATEGORY_1_ID = "category1_id";
    public static final String CATEGORY_2_ID = "category2_id";
    public static final String DATE = "date";
    public static final String KEYWORD_LIST = "keyword_list";
    public static final String KEYWORD = "keyword";
    public static final String ARTICLE_COUNT = "article_count";

    public static final String APP_VERSION_MIN = "app_version_min";
    /**
     * The values are just android and message; message is also the text of MAINTENANCE_MESSAGE and
     * MAINTENANCE_HR_MESSAGE, so the prefix on these field names shows grouping only and is not
     * part of any tag.
     */
    public static final String APP_VERSION_MIN_ANDROID = "android";
    public static final String APP_VERSION_MIN_MESSAGE = "message";
    /**
     * The list and item tags use add_contents_authority, but the name and id tags are
     * add_contents_name and add_contents_id without authority, so the item tag is not a prefix of
     * its child tags.
     */
    public static final String ADD_CONT_LIST = "add_contents_authority_list";
    public static final String ADD_CONT = "add_contents_authority";
    public static final String ADD_CONT_NAME = "add_contents_name";
    public static final String ADD_CONT_ID = "add_contents_id";

    //メンテナンス情報
    public static final String MAINTENANCE = "maintenance";
    public static final String MAINTENANCE_HR = "maintenance_hr";
    /**
     * Both status fields equal STATUS and both message fields equal APP_VERSION_MIN_MESSAGE; since
     * they are identical constant expressions, one switch over tag names can use only one of each
     * as a case label, because duplicate labels do not compile.
     */
    public static final String MAINTENANCE_STATUS = "status";
    public static final String MAINTENANCE_MESSAGE = "message";
    public static final String MAINTENANCE_HR_STATUS = "status";
    public static final String MAINTENANCE_HR_MESSAGE = "message";

    public static final String ARTICLE_LIST_INFO = "article_list_info";
    public static final String MATOMEBOX = "matomebox";
    public static final String HIGHLIGHT_LIST = "highlight_list";
    public static final String IMAGE_LIST = "image_list";
    public static final String IMAGE_SIZE_LIST = "image_size_list";
    public static final String IMAGE_SIZE_ID = "image_size_id";
    public static final String NEWS_BODY_LIST = "news_body_list";
    public static final String ARTICLE_LIST = "article_list";
    public static final String ARTICLE = "article";
    public static final String BOOK_LIST = "book_list";
    public static final String BOOK = "book";
    public static final String BOOK_ID = "book_id";
    public static final String BOOK_NAME = "book_name";
    public static final String VOLUME_LIST = "volume_list";
    public static final String CHAPTER_LIST = "chapter_list";
    public static final String SAVE_DATE = "save_date";
    /**
     * Here the underscore appears in the value but not the field name: VIEWDATE is view_date, the
     * reverse of MAX_COUNT above.
     */
    public static final String VIEWDATE = "view_date";

    /**
     * PAGEID is pageid and PAGE_ID is page_id, two different tags, whereas DEVICETYPE and
     * DEVICE_TYPE below share the single value devicetype.
     */
    public static final String PAGEID = "pageid";
    public static final String PAGEID_LIST = "pageid_list";
    public static final String PAGE_ID = "page_id";
    /**
     * DEVICETYPE and DEVICE_TYPE are equal strings, so either field matches the same tag; editing
     * one value without the other would split them into two tags.
     */
    public static final String DEVICETYPE = "devicetype";
    public static final String DEVICE_TYPE = "devicetype";
    public static final String CONTENTKIND = "contentkind";
    public static final String STARTDATE = "startdate";
    public static final String ENDDATE = "enddate";
    public static final String HEADLINE = "headline";
    public static final String TITLE = "title";
    public static final String TITLE_HEADLINE = "title_headline";
    public static final String DATE_MONTH = "date_month";
    public static final String OTHER_HEADLINE_DATA = "other_headline_data";
    public static final String TEXT_DATA = "text_data";

    public static final String TEXT_JIKAI = "text_jikai";                    // 時系列用原稿
    public static final String OTHER_HEADLINE_DATA_JIKAI = "other_headline_data_jikai";
    public static final String TITLE_HEADLINE_JIKAI = "title_headline_jikai";                                    // 時系
    public static final String CAPTION_JIKAI = "caption_jikai";                                              // 時系
    /**
     * The _ruby fields add a ruby suffix to the plain and jikai text tags; in the combined forms
     * that follow, the order is always jikai then ruby, as in title_headline_jikai_ruby, so a name
     * assembled from parts must join them in that order to match.
     */
    public static final String TEXT_RUBY="text_ruby";
    public static final String OTHER_HEADLINE_DATA_RUBY = "other_headline_data_ruby";
    public static final String TITLE_HEADLINE_RUBY = "title_headline_ruby";
    public static final String CAPTION_RUBY="caption_ruby";

    public static final String TITLE_HEADLINE_JIKAI_RUBY = "title_headline_jikai_ruby";
    public static final String OTHER_HEADLINE_DATA_JIKAI_RUBY = "other_headline_data_jikai_ruby";
    public static final String CAPTION_JIKAI_RUBY = "caption_jikai_ruby";
    public static final String TEXT_JIKAI_RUBY = "text_jikai_ruby";
    /**
     * text_data_ruby and text_ruby are separate tags, derived from TEXT_DATA and TEXT
     * respectively, and matching one never matches the other.
     */
    public static final String TEXT_DATA_RUBY = "text_data_ruby";


    public static final String PUBLISH_DATE = "publish_date";
    public static final String PUBLISH_DATETIME_START = "publish_datetime_start";
    public static final String PUBLISH_DATETIME_END = "publish_datetime_end";
    public static final String CAPTION = "caption";
    public static final String DESCRIPTION = "description";
    public static final String AUTO_COLLECTION_FLAG = "auto_collection_flag";
    public static final String NEW_FLAG = "new_flag";
    public static final String MOVIE_FLAG = "movie_flag";
    public static final String SETTEI = "settei";
    public static final String MARKER = "marker";
    public static final String STAR = "star";
    public static final String MEDIA_LIST = "media_list";
    public static final String CATEGORYID2 = "categoryid2";
    public static final String CATEGORYID1 = "categoryid1";
    public static final String CATEGORYID = "categoryid";
    public static final String MEDIA = "media";
    public static final String MEDIA_ID = "media_id";
    public static final String MEDIA_NAME = "media_name";
    public static final String FORCE = "force";
    /**
     * The field splits DATE_TIME but the value is last_update_datetime with datetime as one word,
     * as in publish_datetime_start and publish_datetime_end.
     */
    public static final String LAST_UPDATE_DATE_TIME = "last_update_datetime";

    public static final String RANK = "rank";
    public static final String WORDDESC_LIST = "worddesc_list";
    public static final String WORDDESC = "worddesc";
    public static final String TEXT = "text";
    public static final String CHAPTER = "chapter";
    public static final String PAGE = "page";
    public static final String TYPE = "type";
    public static final String PERSONALIZED_MENNAME = "personalized_menname";
    public static final String HIGHLISHT = "highlight";
    public static final String NEWS_XML_FILENAME = "news_xml_filename";
    public static final String MOVIE_FILENAME_ORIGINAL = "movie_filename_original";
    /**
     * movie_filename is a prefix of movie_filename_original, so a comparison that checks only how
     * a name starts would take the original tag for this one; whole names must be compared, for
     * example with equals.
     */
    public static final String MOVIE_FILENAME_ = "movie_filename";
    public static final String MOVIE_LIST = "movie_list";

    public static final String VOICE_FLAG = "voice_flag";
    public static final String VOICE_URL = "voice_url";
    public static final String TAG_LIST = "tag_list";
    public static final String TAG = "tag";
    public static final String MEN_LIST = "men_list";
    public static final String MEN = "men";
    public static final String MEN_ORDER = "men_order";
    /**
     * menid and menname have no underscore, while MEN_ID and MEN_NAME further down are men_id and
     * men_name; the pairs are distinct tags.
     */
    public static final String MENID = "menid";
    public static final String MENNAME = "menname";
    public static final String NEWS_CATEGORY_URL = "news_category_url";
    public static final String PAGE_NUMBER = "page_number";
    public static final String SURVEY_PERIOD_START = "survey_period_start";
    public static final String SURVEY_PERIOD_END = "survey_period_end";
    public static final String MEMO = "memo";
    public static final String VOLUME_NAME = "volume_name";
    public static final String CHAPTER_ID = "chapter_id";
    public static final String CHAPTER_NAME = "chapter_name";
    public static final String BOOKPAGE = "bookpage";
    public static final String BOOKPAGE_LIST = "bookpage_list";
    /**
     * PAGEVIEW_LIST holds bookpage_list, the same text as BOOKPAGE_LIST, so both fields match the
     * one tag.
     */
    public static final String PAGEVIEW_LIST = "bookpage_list";
    public static final String PAGE_INFO = "page_info";
    public static final String VOLUME = "volume";
    public static final String VOLUME_ID = "volume_id";
    public static final String BOOKPAGE_INFO = "bookpage_info";
    public static final String NEWS_CATEGORY_ID = "news_category_id";
    public static final String NEWS_CATEGORY_NAME = "news_category_name";
    public static final String NEWS_CATEGORY_NAME_SHORT = "news_category_name_short";
    public static final String NEWS_CATEGORY_NAME_LV1 = "news_category_name_lv1";
    public static final String NEWS_CATEGORY_NAME_LV2 = "news_category_name_lv2";
    public static final String NEWS_CATEGORY_ID_1 = "news_category_id_1";
    public static final String NEWS_CATEGORY_ID_2 = "news_category_id_2";
    public static final String LOCATION = "location";
    public static final String ID = "id";
    public static final String BODY = "body";
    public static final String ORDER = "order";

    public static final String NEWS_CATEGORY_ABSENT_FLAG = "news_category_absent_flag";
    /**
     * The field name ends in CATEGORY_ID_LIST but the value ends in category_list with no id,
     * unlike EXCLUDE_PARENT_CATEGORY_ID_LIST, whose value keeps id.
     */
    public static final String EXCLUDE_SEARCH_CONDITIONS_CATEGORY_ID_LIST = "exclude_search_conditions_category_list";

    /**
     * mediaid differs from MEDIA_ID media_id, and GROUPID groupid further down differs from
     * GROUP_ID group_id; each field matches only its own spelling.
     */
    public static final String MEDIAID = "mediaid";
    public static final String PAGETAG = "pagetag";

    public static final String GROUP_ID = "group_id";
    public static final String GROUP_ORDER = "group_order";
    public static final String MOVIE = "movie";
    public static final String MOVIE_ID = "movie_id";
    public static final String MOVIE_TIME = "movie_time";
    public static final String MATERIAL_ID = "material_id";

    /**
     * Ten numbered tags whose suffix is padded to two digits, ga01 through ga10; a name built from
     * a number must be padded the same way, so 3 becomes ga03 and 10 stays ga10.
     */
    public static final String GA01 = "ga01";
    public static final String GA02 = "ga02";
    public static final String GA03 = "ga03";
    public static final String GA04 = "ga04";
    public static final String GA05 = "ga05";
    public static final String GA06 = "ga06";
    public static final String GA07 = "ga07";
    public static final String GA08 = "ga08";
    public static final String GA09 = "ga09";
    public static final String GA10 = "ga10";
    public static final String BOX_URL = "box_url";

    public static final String MOVIE_KIND = "movie_kind";
    public static final String MOVIE_URL_ADP = "movie_url_adp";
    public static final String MOVIE_URL_HIGH = "movie_url_high";
    public static final String MOVIE_URL_MED = "movie_url_med";
    public static final String MOVIE_URL_LOW = "movie_url_low";
    public static final String MOVIE_ORDER = "movie_order";
    public static final String SNS_SHARE_URL = "sns_share_url";

    public static final String MESSAGES = "messages";
    public static final String SELECTED = "selected";
    public static final String USER_REGIONAL_MEN_NAME = "user_regional_men_name";
    public static final String SETTEI_NO = "settei_no";
    public static final String USER_NAME = "user_name";
    public static final String SETTEI_LIST = "settei_list";
    public static final String CODE = "code";
    public static final String OYA_MEN_NAME = "oya_men_name";
    public static final String OYA_MEN_ID = "oya_men_id";
    public static final String OYA_MEN = "oya_men";
    public static final String OYA_MEN_LIST = "oya_men_list";
    public static final String REGIONAL_MEN = "regional_men";
    public static final String REGIONAL_MEN_LIST = "regional_men_list";
    public static final String MEN_NAME = "men_name";
    /**
     * OYA_MEN_NAME and PARENT_MEN_NAME are different strings, and MEN_NAME here is men_name rather
     * than menname, so each field matches only its own tag.
     */
    public static final String PARENT_MEN_NAME = "parent_men_name";
    public static final String MEN_ID = "men_id";
    public static final String RECOMMEND_LIST = "recommend_list";
    public static final String RECOMMEND = "recommend";
    public static final String PUBLISH_DATE_LIST = "publish_date_list";
    public static final String PUBLISH_DATE_DISPLAY = "publish_date_display";

    public static final String NON_RECOMMEND_FLAG = "non_recommend_flag";

    public static final String HEAD = "head";
    public static final String LAYOUT = "layout";
    public static final String COPYRIGHT = "copyright";

    public static final String SERVER_INFO = "server_info";
    /**
     * The value is platformtype as one word, matching the devicetype and contentkind style rather
     * than the underscored field name.
     */
    public static final String PLATFORM_TYPE = "platformtype";

    public static final String ENABLE_NEW_LAYOUT_DATE = "enable_new_layout_date";

    public static final String YOUTH = "youth";
    public static final String GENRE_LIST = "genre_list";
    public static final String GENRE = "genre";
    public static final String GENRE_ID = "genre_id";
    public static final String GENRE_NAME = "genre_name";

    public static final String MOVIETYPE = "movietype";

    public static final String ABSENT_FLAG = "absent_flag";
    public static final String MEN_NAME_DISPLAY = "men_name_display";
    public static final String OYA_MEN_NAME_DISPLAY = "oya_men_name_display";
    public static final String TEXT_START_DATE = "text_start_date";
    public static final String TEXT_START_DATE_LIST = "text_start_date_list";
    public static final String INDEX = "index";
    public static final String API_CONTINUE_NEXT = "api_continue_next";
    public static final String API_CONTINUE_PREVIOUS = "api_continue_previous";
    public static final String API_CATEGORY_NEXT = "api_category_next";
    public static final String API_CATEGORY_PREVIOUS = "api_category_previous";
    public static final String PAY_STATUS_FLAG = "pay_status_flag";
    public static final String DIGITAL_ORIGINAL_FLAG = "digital_original_flag";
    /**
     * The field says EXPIRE but the value says expired, paper_publish_expired_flag; only the value
     * is matched.
     */
    public static final String PAPER_PUBLISH_EXPIRE_FLAG = "paper_publish_expired_flag";
    public static final String GROUP_DETAIL_LAYOUT = "group_detail_layout";
    public static final String GROUPID = "groupid";
    public static final String BUNDLING_OPTION_LIST = "bundling_option_list";
    public static final String BUNDLING_OPTION = "bundling_option";
    public static final String BUNDLING_OPTION_LABEL = "bundling_option_label";
    public static final String BUNDLING_OPTION_ID = "bundling_option_id";
    public static final String RELEASE_START_DATETIME = "release_start_datetime";
    public static final String RELEASE_END_DATETIME = "release_end_datetime";
    /**
     * These two values end in _flg, unlike every other flag here, which ends in _flag, so a search
     * for tags by a _flag suffix would miss them.
     */
    public static final String NONPAYMENT_FLG = "nonpayment_flg";
    public static final String PREVIEW_FLG = "preview_flg";

    /**
     * SETTING_LIST and SETTING_NO use setting, while SETTEI, SETTEI_NO and SETTEI_LIST above use
     * settei; the two families are distinct tag names.
     */
    public static final String SETTING_LIST = "setting_list";
    public static final String SETTING_NO = "setting_no";
    public static final String EXCLUDE_PARENT_CATEGORY_ID_LIST = "exclude_parent_category_id_list";
    public static final String TEXT_DESIGN_ID = "text_design_id";
    public static final String TEXT_CLASS_ID = "text_class_id";
    public static final String CLIP_KIND = "clip_kind";
    public static final String PAST_DATA_FLAG = "past_data_flag";

    public static final String HR_NEXTPAGE_MAX_NUMBER = "hr_nextpage_max_number";

    public static final String MAX_STORAGE_CAPACITY = "max_storage_capacity";

    /**
     * auto_collection_flag is a suffix of new_auto_collection_flag, so a comparison that checks
     * only how a name ends would confuse the two; whole names must be compared.
     */
    public static final String NEW_AUTO_COLLECTION_FLAG = "new_auto_collection_flag";

    public static final String SUMMARY_BOX = "summary_box";
    public static final String SUMMARY_BOX_LIST = "summary_box_list";
    /**
     * The _sp and _pc endings keep the two extracted-text tags apart; they share the
     * extracted_text prefix, so only a full-name comparison tells them apart.
     */
    public static final String EXTRACTED_TEXT_SP = "extracted_text_sp";
    public static final String EXTRACTED_TEXT_PC = "extracted_text_pc";
    public static final String NEIGHBOR_TEXT = "neighbor_text";
    public static final String CUTOUT_TEXT = "cutout_text";
    public static final String REMAIN_SHARE_COUNT = "remain_share_count";

    public static final String MAIN_IMAGE_FLAG = "main_image_flag";
    public static final String MAIN_MOVIE_FLAG = "main_movie_flag";

    public static final String BANNER_URL = "banner_url";
    public static final String MAGAZINE_ID = "magazine_id";

    public static final String DELETE_FLAG = "delete_flag";

    /**
     * message_short and message_long are separate from messages and from the bare message value
     * shared by several fields, and each matches only its exact text.
     */
    public static final String MESSAGE_SHORT = "message_short";
    public static final String MESSAGE_LONG = "message_long";

    /**
     * The _lv2 suffix follows the same pattern as category_lv2 and news_category_name_lv2, and the
     * whole literal, suffix included, is what must match.
     */
    public static final String META_DESCRIPTION_LV2 = "meta_description_lv2";
}
