package com.ixvara.mementofx.cache;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

/**
 * Values computed for a library, kept by library uuid until its structure changes.
 */
public class LibraryCommonCache {
    public static final LibraryCommonCache GET = new LibraryCommonCache();

    private final Cache<String, Object> cache = CacheBuilder.newBuilder().build();

    public void clear(String libraryUuid) {
        cache.invalidate(libraryUuid);
    }
}
