package com.ixvara.mementofx.events;

import com.ixvara.mementofx.db.models.LocalLibrary;

/**
 * A library's entries list should be redrawn.
 */
public class RefreshLibraryEvent {
    private final LocalLibrary library;

    public RefreshLibraryEvent(LocalLibrary library) {
        this.library = library;
    }

    public LocalLibrary getLibrary() {
        return library;
    }
}
