/*
 * A process-wide static holder for at most one MyClipCacheData, kept under a fixed key. The list
 * helpers pass through to the stored entry and do nothing when none is stored. clearAll empties
 * the cache and also sets PlaybackState.isLastPage to true.
 */
package com.ralrorel.app.data.caches;

import android.util.LruCache;

import com.ralrorel.app.PlaybackState;
import com.ralrorel.app.data.pojo.Article;

import java.util.ArrayList;

public final class MyClipCache {
	private static final String CACHE_KEY = "CACHE_KEY_MYCLIP";
	/**
	 * LruCache counts each entry as size 1 by default, so with a maximum of 1 a new put replaces
	 * the previous entry.
	 */
	private static LruCache<String, MyClipCacheData> mMemoryCache = new LruCache<>(1); // キャッシュが1個だけの場合

	private MyClipCache() {
		super();
	}

	/**
	 * キャッシュをセットします。
	 */
	public static void putCache(MyClipCacheData data) {
		mMemoryCache.put(CACHE_KEY, data);
	}

	/**
	 * クリップデータリストを追加します。
	 */
	public static void addClipList(ArrayList<Article> pClipList) {
		if (getCache() != null) {
			getCache().addAdapterBindData(pClipList);
		}
	}

	/**
	 * クリップデータリストを上書きします。
	 */
	public static void putClipList(ArrayList<Article> pClipList) {
		if (getCache() != null) {
			getCache().setAdapterBindData(pClipList);
		}
	}

	/**
	 * チェックしたクリップデータをキャッシュから削除します。
	 */
	public static void removeCheckedClip() {
		if (getCache() != null) {
			getCache().removeCheckedData();
		}
	}

	/**
	 * キャッシュを取得します。
	 */
	public static MyClipCacheData getCache() {
		return mMemoryCache.get(CACHE_KEY);
	}

	/**
	 * キャッシュの有無を返します。
	 */
	public static boolean hasCache() {
		// getAdapterBindData never returns null, so this is true whenever an entry is stored.
		return mMemoryCache.get(CACHE_KEY) != null && mMemoryCache.get(CACHE_KEY).getAdapterBindData() != null;
	}

	public static void clearAll(){
		mMemoryCache.evictAll();
		PlaybackState.isLastPage = true;
	}

}
