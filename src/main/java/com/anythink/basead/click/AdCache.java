/*
 * Process-wide store of click results shared by ClickHandler instances; a put for the same source
 * type and offer id replaces the earlier entry.
 */
package com.anythink.basead.click;

import com.anythink.basead.entity.ClickCacheInfo;

import java.util.concurrent.ConcurrentHashMap;

public class AdCache {

    public final static String TAG = AdCache.class.getSimpleName();

    ConcurrentHashMap<String, ClickCacheInfo> cache = new ConcurrentHashMap<>();

    private static AdCache instance;

    private AdCache() {
    }

    public static synchronized AdCache getInstance() {
        if (instance == null) {
            instance = new AdCache();
        }

        return instance;
    }

    public final void put(int sourceType, String offerId, ClickCacheInfo cacheInfo) {
        // The key is the type's digits followed by the id, e.g. 3 and "ab" give "3ab".
        cache.put(sourceType + offerId, cacheInfo);
    }

    public final ClickCacheInfo get(int sourceType, String offerId) {
        return cache.get(sourceType + offerId);
    }
}
