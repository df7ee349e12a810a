/*
 * Holds one shared, unbounded Guava cache that maps a library uuid to its list of field templates,
 * reached through INSTANCE.
 */
package com.ixvara.mementofx.db.models;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.List;

public class ModelCache {
    /**
     * One instance, so every caller reads and invalidates the same cache.
     */
    public static final ModelCache INSTANCE = new ModelCache();

    /**
     * A library's field templates by library uuid.
     */
    private final Cache<String, List<FieldTemplate>> fieldTemplatesCache = CacheBuilder.newBuilder().build();

    public Cache<String, List<FieldTemplate>> getFieldTemplatesCache() {
        return fieldTemplatesCache;
    }
}
