/*
 * Holds a search keyword and a list of SearchResultData. The constructor starts with an empty
 * list, and the getter returns a fresh shallow copy on each call.
 */
package com.ralrorel.app.data.caches;

import com.ralrorel.app.data.SearchResultData;

import java.util.ArrayList;

public class SearchResultCacheData {
	private ArrayList<SearchResultData> mSearchResultDataList;
	private String mSearchKeyword;

	public SearchResultCacheData() {
		this.mSearchResultDataList = new ArrayList<SearchResultData>();
	}

	/**
	 * キャッシュデータリストを取得します。
	 */
	public ArrayList<SearchResultData> getSearchResultDataList() {
		ArrayList<SearchResultData> list = new ArrayList<SearchResultData>();
		for (SearchResultData data : mSearchResultDataList) {
			list.add(data);
		}
		return list;
	}

	/**
	 * キャッシュデータリストを設定します。
	 */
	public void setSearchResultDataList(ArrayList<SearchResultData> pSearchResultData) {
		// Stores the caller's list itself, so later changes to it show through the getter. Passing
		// null makes the next getter call throw NullPointerException in its loop.
		this.mSearchResultDataList = pSearchResultData;
	}


	/**
	 * 検索キーワードを取得します。
	 */
	public String getSearchKeyword() {
		return mSearchKeyword;
	}

	/**
	 * 検索キーワードを設定します。
	 */
	public void setSearchKeyword(String pKeyword) {
		this.mSearchKeyword = pKeyword;
	}
}
