package com.ixvara.mementofx.events;

import com.ixvara.mementofx.db.models.LibraryFilter;

/**
 * A quick filter was set on a library; null clears it.
 */
public class SetLibraryQuickFilterEvent {
    private final String libUUID;
    private final LibraryFilter filter;

    public SetLibraryQuickFilterEvent(String libUUID, LibraryFilter filter) {
        this.libUUID = libUUID;
        this.filter = filter;
    }

    public String getLibUUID() {
        return libUUID;
    }

    public LibraryFilter getFilter() {
        return filter;
    }
}
