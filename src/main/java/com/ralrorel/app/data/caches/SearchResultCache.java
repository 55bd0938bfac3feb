/*
 * A static single-slot LruCache for the search screen's SearchResultCacheData, stored under a
 * fixed key. A put replaces the stored entry, and clearCache removes it.
 */
package com.ralrorel.app.data.caches;

import android.util.LruCache;

public final class SearchResultCache {
	private static final String CACHE_KEY = "CACHE_KEY";
	private static LruCache<String, SearchResultCacheData> mMemoryCache = new LruCache<>(1); // キャッシュが1個だけの場合

	private SearchResultCache() {
		super();
	}
	/**
	 * キャッシュをセットします。
	 */
	public static void putCache(SearchResultCacheData data) {
		mMemoryCache.put(CACHE_KEY, data);
	}
	/**
	 * キャッシュを取得します。
	 */
	public static SearchResultCacheData getCache() {
		return mMemoryCache.get(CACHE_KEY);
	}

	/**
	 * キャッシュの有無を返します。
	 */
	public static boolean hasCache() {
		// The second condition holds whenever the getter returns, because it builds a new list on
		// every call.
		if (mMemoryCache.get(CACHE_KEY) != null && mMemoryCache.get(CACHE_KEY).getSearchResultDataList() != null) {
			return true;
		}
		return false;
	}

	/**
	 * キャッシュをクリアします。
	 */
	public static void clearCache() {
		mMemoryCache.remove(CACHE_KEY);
	}
}
