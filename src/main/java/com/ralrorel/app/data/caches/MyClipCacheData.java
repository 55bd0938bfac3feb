/*
 * Holds the state of the clip list: the last Clip response, its paging and count info, a token, a
 * search keyword, a list position and the Article items bound to the adapter. The add and set
 * methods create the list lazily. add appends, set replaces the contents in place, and
 * removeCheckedData drops items whose isChecked is true. getAdapterBindData hands out a shallow
 * copy, so callers cannot change which items the cache holds.
 */
package com.ralrorel.app.data.caches;

import com.ralrorel.app.data.pojo.Article;
import com.ralrorel.app.data.pojo.Clip;

import java.util.ArrayList;
import java.util.Iterator;

public class MyClipCacheData {
	private static final String LOG_TAG = "MyClipActivity";
	private Clip mClip;
	private ArrayList<Article> mAdapterBindData;
	private int mPosition;
	private String mToken;
	private String mSearchKeyword;
	private Clip.Body.ResponseInfo.PageInfo mPageInfo;  // ページング情報
	private Clip.Body.ResponseInfo.CountInfo mCountInfo;  // CountInfo

	public Clip.Body.ResponseInfo.CountInfo getCountInfo() {
		return mCountInfo;
	}
	public void setCountInfo(Clip.Body.ResponseInfo.CountInfo mCountInfo) {
		this.mCountInfo = mCountInfo;
	}
	public Clip.Body.ResponseInfo.PageInfo getPageInfo() {
		return mPageInfo;
	}
	public void setPageInfo(Clip.Body.ResponseInfo.PageInfo mPageInfo) {
		this.mPageInfo = mPageInfo;
	}
	public Clip getClip() {
		return mClip;
	}
	public void setClip(Clip clip) {
		this.mClip = clip;
	}
	/**
	 * キャッシュデータリストを追加します。
	 */
	public void addAdapterBindData(ArrayList<Article> pClipData) {
		// A freshly constructed instance has a null list until the first add or set. A null or
		// empty argument still creates the list.
		if (mAdapterBindData == null) {
			mAdapterBindData = new ArrayList<Article>();
		}
		if (pClipData != null && pClipData.size() > 0) {
			for (Article data : pClipData) {
				mAdapterBindData.add(data);
			}
		}
	}
	/**
	 * キャッシュデータリストを新しく上書きします。
	 */
	public void setAdapterBindData(ArrayList<Article> pClipData) {
		if (mAdapterBindData == null) {
			mAdapterBindData = new ArrayList<Article>();
		}
		// Clearing keeps the same list object, so its contents are replaced rather than the list
		// itself.
		if (mAdapterBindData.size() > 0) {
			mAdapterBindData.clear();
		}
		if (pClipData != null && pClipData.size() > 0) {
			for (Article data : pClipData) {
				mAdapterBindData.add(data);
			}
		}
	}
	/**
	 * キャッシュデータリストをチェックがあるものを削除します。
	 */
	public void removeCheckedData() {
		if (mAdapterBindData != null && mAdapterBindData.size() > 0) {
			// Uses the Iterator's own remove, because removing through the list during a for-each
			// loop would throw ConcurrentModificationException.
			Iterator<Article> itr = mAdapterBindData.iterator();
			while (itr.hasNext()) {
				Article data = itr.next();
				if (data.isChecked) {// チェックが入っているものを削除
					itr.remove();
					continue;
				}
			}
		}
	}
	/**
	 * リストビューのポジションを設定します。
	 */
	public void setPosition(int pPosition) {
		this.mPosition = pPosition;
	}
	/**
	 * リストビューのポジションを取得します。
	 */
	public int getPosition() {
		return this.mPosition;
	}

	/**
	 * トークンを設定します。
	 */
	public void setToken(String pToken) {
		this.mToken = pToken;
	}

	/**
	 * トークンを取得します。
	 */
	public String getToken() {
		return this.mToken;
	}

	/**
	 * 検索キーワードを設定します。
	 */
	public void setSearchKeyword(String pKeyword) {
		this.mSearchKeyword = pKeyword;
	}

	/**
	 * 検索キーワードを取得します。
	 */
	public String getSearchKeyword() {
		return this.mSearchKeyword;
	}

	/**
	 * アダプターのリストを取得する(値渡し)
	 */
	public ArrayList<Article> getAdapterBindData() {
		// Only the element references are copied and the Article objects are shared. Setting
		// isChecked on a returned item therefore decides what a later removeCheckedData drops.
		ArrayList<Article> list = new ArrayList<Article>();
		if (mAdapterBindData != null) {
			for (Article data : mAdapterBindData) {
				list.add(data);
			}
		}
		return list;
	}
}
