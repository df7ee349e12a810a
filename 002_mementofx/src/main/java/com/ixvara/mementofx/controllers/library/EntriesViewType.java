package com.ixvara.mementofx.controllers.library;

import com.ixvara.mementofx.db.models.LocalLibrary;

/**
 * How a library's entries are shown.
 */
public enum EntriesViewType {
    LIST,
    TABLE,
    CALENDAR,
    MAP;

    public IEntriesView createView(LocalLibrary library) {
        if (this == LIST)
            return new EntriesListView();
        throw new UnsupportedOperationException();
    }
}
