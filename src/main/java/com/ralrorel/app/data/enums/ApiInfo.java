/*
 * A catalogue of the server endpoints the app calls. Each constant bundles an API id, a display
 * name, a category string (user, group or etc), an https flag, the HTTP method and a full URL. The
 * URLs are joined from AppConfig fields when the enum is first initialized, so later changes to
 * those fields do not alter them. All six values are private final and are read only through the
 * getters.
 */
package com.ralrorel.app.data.enums;

import com.ralrorel.app.AppConfig;

public enum ApiInfo {
	/**
	 * The only constant with an empty API id. Like REGIONAL_GET_LIST_FIXED, its URL is built from
	 * AppConfig.shimenAppPath with an explicit https prefix rather than from baseUrl.
	 */
	SHIMENINFO("", "ShimenInfo情報取得API", "etc", false, "GET", "https://" + AppConfig.shimenAppPath + "/info.xml"),
	/**
	 * isHttps is passed in for each constant rather than read from the URL. It is true only for
	 * the login, logout and star update entries and their _S copies.
	 */
	LOGIN("APIU01", "ログインAPI", "user", true, "POST", AppConfig.baseUrl + "/api/login"),
	LOGOUT("APIU02", "ログアウトAPI", "user", true, "POST", AppConfig.baseUrl + "/api/logout"),
	SERVER("APIE03", "サーバ情報取得API", "etc", false, "GET", AppConfig.baseUrl + "/api/server"),
	DEVISE("APIU04", "デバイス情報登録API", "user", false, "POST", AppConfig.baseUrl + "/api/device2"),
	LIMIT_RELEASE("APIG16", "制限解放情報取得API", "group", false, "GET", AppConfig.baseUrl + "/api/limitRelease"),
	MEDIA("APIG05", "媒体情報取得API", "group", false, "GET", AppConfig.baseUrl + "/api/baitai"),
	CLIPPING_GET_LIST("APIU10", "クリッピング一覧取得API", "user", false, "GET", AppConfig.baseUrl + "/api/clip"),
	CATEGORY_GET_LIST("APIG19", "カテゴリ別一覧(おすすめ)取得API", "user", false, "GET", AppConfig.baseUrl + "/api/categoryGroups"),
	TOP_DATA_GET("APIG56", "トップ画面用データ取得", "user", false, "GET", AppConfig.baseUrl + "/topapi/v1/topinfo"),
	CLIP_ADD_REMOVE("APIU11", "クリッピング登録・削除API", "user", false, "POST", AppConfig.baseUrl + "/api/clipAddRemove"),
	MEMO_ADD_REMOVE("APIU21", "クリップメモ更新API", "user", false, "POST", AppConfig.baseUrl + "/api/memoAddRemove"),
	BOOK_MEMO_ADD_REMOVE("APIU52", "書籍メモ更新API", "user", false, "POST", AppConfig.baseUrl + "/api/bookMemoAddRemove"),
	MARKER_ADD_REMOVE("APIU20", "クリップマーカー更新API", "user", false, "POST", AppConfig.baseUrl + "/api/markerAddRemove"),
	UPDATE_STAR("APIU22", "スター更新API", "user", true, "POST", AppConfig.baseUrl + "/api/starAddRemove"),
	/**
	 * Each constant ending in _S repeats the exact arguments of the constant without the suffix,
	 * so the two differ only in identity, name and ordinal.
	 */
	LOGIN_S("APIU01", "ログインAPI", "user", true, "POST", AppConfig.baseUrl + "/api/login"),
	LOGOUT_S("APIU02", "ログアウトAPI", "user", true, "POST", AppConfig.baseUrl + "/api/logout"),
	SERVER_S("APIE03", "サーバ情報取得API", "etc", false, "GET", AppConfig.baseUrl + "/api/server"),
	DEVISE_S("APIU04", "デバイス情報登録API", "user", false, "POST", AppConfig.baseUrl + "/api/device2"),
	MEDIA_S("APIG05", "媒体情報取得API", "group", false, "GET", AppConfig.baseUrl + "/api/baitai"),
	CLIPPING_GET_LIST_S("APIU10", "クリッピング一覧取得API", "user", false, "GET", AppConfig.baseUrl + "/api/clip"),
	CLIP_ADD_REMOVE_S("APIU11", "クリッピング登録・削除API", "user", false, "POST", AppConfig.baseUrl + "/api/clipAddRemove"),
	MEMO_ADD_REMOVE_S("APIU21", "クリップメモ更新API", "user", false, "POST", AppConfig.baseUrl + "/api/memoAddRemove"),
	MARKER_ADD_REMOVE_S("APIU20", "クリップマーカー更新API", "user", false, "POST", AppConfig.baseUrl + "/api/markerAddRemove"),
	UPDATE_STAR_S("APIU22", "スター更新API", "user", true, "POST", AppConfig.baseUrl + "/api/starAddRemove"),
	GROUPS_GET_LIST("APIU07", "クリッピング一覧取得API", "user", false, "GET", AppConfig.baseUrl + "/api/groups"),
	/**
	 * Shares the id APIU10 with CLIPPING_GET_LIST and CLIPPING_GET_LIST_S but targets a different
	 * path.
	 */
	ARRICLE_RECOMMEND_GET_LIST("APIU10", "ARTICLE RECOMMEND API", "user", false, "GET", AppConfig.baseUrl + "/api/recommend"),
    // 地方版パーソナライズ面一覧取得
    REGIONAL_GET_LIST("APIU23", "地方版パーソナライズ面一覧取得API", "user", false, "GET", AppConfig.baseUrl + "/api/regional"),
    // 地方版パーソナライズ面一覧取得-Fixed
    REGIONAL_GET_LIST_FIXED("APIU23", "地方版パーソナライズ面一覧取得API-Fixed", "user", false, "GET", "https://" + AppConfig.shimenAppPath + "/regional_fixed.xml"),
    // 地方版パーソナライズ面設定
    USER_REGIONAL("APIU24", "地方版パーソナライズ面設定API", "user", false, "POST", AppConfig.baseUrl + "/api/userRegionalSet"),
    // 地方版パーソナライズ差替え面取得
    SHIMEN_REGIONAL("APIU25", "地方版パーソナライズ差替え面取得API", "user", false, "GET", AppConfig.baseUrl + "/api/replaceRegional"),
	// ARTICLE SHARE
	SHARE_COUNT("APIU26", "API GET SHARE COUNT", "user", false, "GET", AppConfig.baseUrl + "/api/shareCount"),
	SHARE_ARTICLE_URL("APIU27", "API GET SHARE URL", "user", false, "POST", AppConfig.baseUrl + "/api/share"),
	// HAMBURGER Category
	GET_CATEGORY_HAMBURGER("APIU28", "API GET LIST CATEGORY HAMBURGER", "user", false, "GET", AppConfig.baseUrl + "/api/category"),
	// Auto Collection News
	GET_AUTO_COLLECTION_CONF("APIU29", "API GET AUTO COLLECTION CONF", "user", false, "GET", AppConfig.baseUrl + "/api/autoCollectConf"),
	/**
	 * Reading the collection settings is a GET and saving them is this POST. Removal is likewise a
	 * POST and the new-item check a GET.
	 */
	SET_AUTO_COLLECTION_CONF("APIU30", "API SET AUTO COLLECTION CONF", "user", false, "POST", AppConfig.baseUrl + "/api/autoCollectConfSet"),
	GET_AUTO_COLLECT("APIU31", "API GET AUTO COLLECT", "user", false, "GET", AppConfig.baseUrl + "/api/autoCollect"),
	REMOVE_AUTO_COLLECT("APIU32", "API REMOVE AUTO COLLECT", "user", false, "POST", AppConfig.baseUrl + "/api/autoCollectRemove"),
	AUTO_COLLECT_CHECK("APIU33", "API CHECK NEW AUTO COLLECT FLAG", "user", false, "GET", AppConfig.baseUrl + "/api/autoCollectChk"),
	// Human DB
	HUMAN_DB_GET_RECOMMEND_PAGE("APIU34", "API GET HUMAN DB RECOMMEND PAGE", "user", false, "GET", AppConfig.baseUrl + "/api/bookRecommend"),

	HUMAN_DB_GET_TAG_SEARCH_BUTTON("APIU35", "API GET HUMAN DB TAG SEARCH BUTTON", "user", false, "GET", AppConfig.baseUrl + "/api/bookTagGenreList"),

	// History
	VIEW_HISTORY_ADD("APIU36", "API ADD View History", "user", false, "GET", AppConfig.baseUrl + "/trail/viewHistoryAdd"),

	HUMAN_DB_GET_BOOK_SEARCH_CONDITION("APIP43", "API GET HUMAN DB BOOK SEARCH CONDITION", "user", false, "GET", AppConfig.baseUrl + "/api/bookSearchConditionList"),

	// History
	HUMAN_DB_GET_SEARCH_HISTORY("APIU37", "API GET HUMAN DB SEARCH HISTORY", "user", false, "GET", AppConfig.baseUrl + "/api/bookSearchHistory"),
	HUMAN_DB_REMOVE_SEARCH_HISTORY("APIU37", "API POST HUMAN DB REMOVE SEARCH HISTORY", "user", false, "POST", AppConfig.baseUrl + "/api/bookSearchHistoryRemove"),

	GET_TOKEN("APIU38", "API GET TOKEN USER INFO", "user", false, "GET", AppConfig.baseUrl + "/api/token"),
	SIGNATURE("APIUXX", "API GET Cookie", "user", false, "GET", AppConfig.baseUrl + "/api/signature"),
	HUMAN_DB_GET_TAG_LIST("APIU39", "API GET HUMAN DB TAG LIST", "user", false, "GET", AppConfig.baseUrl + "/api/bookTagList"),
	HUMAN_DB_GET_PAGE_DETAIL("APIU40", "API GET HUMAN DB PAGE DETAIL", "user", false, "GET", AppConfig.baseUrl + "/api/page"),
	HUMAN_DB_GET_BOOKMARK_LIST("APIU46", "API GET HUMAN DB BOOKMARK LIST", "user", false, "GET", AppConfig.baseUrl + "/api/bookmark"),
	/**
	 * A search read that is sent as POST, while the other HUMAN_DB list getters use GET.
	 */
	HUMAN_DB_GET_SEARCH_LIST_RESULT("APIU42", "API GET HUMAN DB SEARCH LIST RESULT", "user", false, "POST", AppConfig.baseUrl + "/api/bookSearch"),

	/**
	 * This is the only URL that already carries a query string taken from AppConfig, so any
	 * further parameters must be joined with an ampersand.
	 */
	HUMAN_DB_GET_KEYWORD_TOKEN("APIU43", "API GET HUMAN DB SEARCH INPUT KEY WORD SUGGEST TOKEN", "user", false, "GET", AppConfig.suggestUrl + "/auth?password=" + AppConfig.tagValue),
	HUMAN_DB_GET_KEYWORD_SUGGEST("APIU44", "API GET HUMAN DB SEARCH INPUT KEY WORD SUGGEST", "user", false, "GET", AppConfig.suggestUrl + "/suggest"),
	/**
	 * Uses GET, while the clip-side UPDATE_STAR uses POST with isHttps true.
	 */
	HUMAN_DB_UPDATE_STAR("APIU48", "API GET HUMAN DB UPDATE STAR", "user", false, "GET", AppConfig.baseUrl + "/api/bookStarAddRemove"),
	HUMAN_DB_ADD_DELETE_BOOKMARK("APIU47", "API GET HUMAN DB DELETE BOOKMARK", "user", false, "POST", AppConfig.baseUrl + "/api/bookmarkAddRemove"),
	REGIONAL_UPDATE_TIME("APIU37", "API REGIONAL UPDATE TIME", "user", false, "GET", AppConfig.baseUrl + "/api/regionalUpdatetime"),
	SEARCH("APIG14", "API SEARCH", "user", false, "GET", AppConfig.baseUrl + "/api/search"),
	HUMAN_DB_SEARCH_WORD_RANKING("APIU49", "API SEARCH WORK RANKING", "user", false, "GET", AppConfig.baseUrl + "/api/searchWordRanking"),
	HUMAN_DB_PAGE_VIEW_RANKING("APIU50", "API SEARCH PAGE VIEW RANKING", "user", false, "GET", AppConfig.baseUrl + "/api/pageViewRanking"),
	HUMAN_DB_GET_VIEWHISTORYLIST("APIU53", "API GET HUMAN DB VIEW HISTORY LIST", "user", false, "GET", AppConfig.baseUrl + "/api/viewHistoryList"),
	BOOK_MARKER_ADD_REMOVE("APIU51", "書籍マーカー更新API", "user", false, "POST", AppConfig.baseUrl + "/api/bookMarkerAddRemove"),
	BUNDLING_OPTION_LIST("API", "API GET BUNDLING OPTION LIST", "user", false, "GET", AppConfig.baseUrl + "/api/bundlingOptionList"),
	/**
	 * The lone semicolon ends the constant list, which lets the last constant keep its trailing
	 * comma.
	 */
	;

	/**
	 * Enum constructors are always private, so the modifier changes nothing. It copies the six
	 * arguments into the final fields declared below.
	 */
	private ApiInfo(String apiId, String apiName, String type, boolean isHttps, String httpMethod, String url) {
		this.mApiId = apiId;
		this.mApiName = apiName;
		this.mType = type;
		this.mIsHttps = isHttps;
		this.mHttpMethod = httpMethod;
		this.mUrl = url;
	}

	/**
	 * The id is not a unique key: APIU10, APIU23 and APIU37 each appear on more than one constant,
	 * so look up endpoints by the enum value itself.
	 */
	public String getApiId() {
		return this.mApiId;
	}

	public String getApiName() {
		return this.mApiName;
	}

	public String getHttpMethod() {
		return this.mHttpMethod;
	}

	/**
	 * Returns one of the three category strings used above: user, group or etc.
	 */
	public String getType() {
		return this.mType;
	}

	/**
	 * Most URLs start with AppConfig.baseUrl. Four do not: SHIMENINFO and REGIONAL_GET_LIST_FIXED
	 * start from shimenAppPath, and the two keyword suggest entries start from suggestUrl.
	 */
	public String getUrl() {
		return this.mUrl;
	}

	public boolean isHttps() {
		return this.mIsHttps;
	}

	/**
	 * Declared after the methods, but each is still assigned exactly once in the constructor, as
	 * final fields require.
	 */
	private final String mApiId;
	private final String mApiName;
	private final String mType;
	private final boolean mIsHttps;
	private final String mHttpMethod;
	private final String mUrl;

}
