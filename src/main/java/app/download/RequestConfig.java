/*
 * Holds a mode-0 EditionParser for each instance and exposes the shared CacheStore.instance as
 * DEFAULT_SETTINGS; the constructor arguments are not kept.
 */
package app.download;

import file.cache.CacheStore;

public final class RequestConfig {
    public static final CacheStore DEFAULT_SETTINGS = CacheStore.instance;

    public final EditionParser store = new EditionParser(0);

    public RequestConfig(String editionId, String defaultToken) {
    }
}
