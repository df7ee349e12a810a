/*
 * Carries the uuid of a library and the SortOptions now in force for it. Both are fixed at
 * construction and read back through getters.
 */
package com.ixvara.mementofx.events;

import com.ixvara.mementofx.db.models.SortOptions;

/**
 * A library's sort order was changed elsewhere.
 */
public class ChangeLibrarySortEvent {
    private final String libUUID;
    private final SortOptions sortOptions;

    public ChangeLibrarySortEvent(String libUUID, SortOptions sortOptions) {
        this.libUUID = libUUID;
        this.sortOptions = sortOptions;
    }

    public String getLibUUID() {
        return libUUID;
    }

    public SortOptions getSortOptions() {
        return sortOptions;
    }
}
