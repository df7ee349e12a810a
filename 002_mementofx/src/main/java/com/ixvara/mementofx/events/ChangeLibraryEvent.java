/*
 * Carries a library and a changed flag, both fixed at construction, plus a new-library flag that
 * stays false unless it is set.
 */
package com.ixvara.mementofx.events;

import com.ixvara.mementofx.db.models.LocalLibrary;

/**
 * A library's structure or data changed.
 */
public class ChangeLibraryEvent {
    private final LocalLibrary library;
    private final boolean changed;
    private boolean newLibrary;

    public ChangeLibraryEvent(LocalLibrary library, boolean changed) {
        this.library = library;
        this.changed = changed;
    }

    /**
     * Returns this, so it chains onto construction: new ChangeLibraryEvent(library,
     * true).setNewLibrary(true).
     */
    public ChangeLibraryEvent setNewLibrary(boolean newLibrary) {
        this.newLibrary = newLibrary;
        return this;
    }

    public LocalLibrary getLibrary() {
        return library;
    }

    /**
     * True when the library was just created.
     */
    public boolean isNewLibrary() {
        return newLibrary;
    }
}
