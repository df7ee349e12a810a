package com.ixvara.mementofx.events;

import com.ixvara.memento.client3.model.LibraryRightModel3;

/**
 * A pull of a library's entries finished; right is the user's current right, or null.
 */
public class PullEntriesEvent {
    private final String libUUID;
    private final LibraryRightModel3 right;

    public PullEntriesEvent(String libUUID, LibraryRightModel3 right) {
        this.libUUID = libUUID;
        this.right = right;
    }

    public String getLibUUID() {
        return libUUID;
    }

    public LibraryRightModel3 getRight() {
        return right;
    }
}
