/*
 * Carries a new comment together with the id of the library it belongs to. Both values are fixed
 * at construction and read back through getters.
 */
package com.ixvara.mementofx.events;

import com.ixvara.memento.client3.model.EntryCommentModel3;

/**
 * A comment was added.
 */
public class AddCommentEvent {
    private final String libraryId;
    private final EntryCommentModel3 comment;

    public AddCommentEvent(String libraryId, EntryCommentModel3 comment) {
        this.libraryId = libraryId;
        this.comment = comment;
    }

    public String getLibraryId() {
        return libraryId;
    }

    public EntryCommentModel3 getComment() {
        return comment;
    }
}
