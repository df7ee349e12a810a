package com.ixvara.mementofx.events;

import com.ixvara.memento.client3.model.EntryCommentModel3;

import java.util.List;

/**
 * A comment was edited or deleted.
 */
public class ChangeCommentEvent {
    private final String libraryId;
    private final EntryCommentModel3 comment;
    private final boolean deleted;

    public ChangeCommentEvent(String libraryId, EntryCommentModel3 comment, boolean deleted) {
        this.libraryId = libraryId;
        this.comment = comment;
        this.deleted = deleted;
    }

    public String getLibraryId() {
        return libraryId;
    }

    /**
     * Removes the comment from comments, or puts it in again so that views of the list redraw it.
     */
    public void update(List<EntryCommentModel3> comments) {
        int index = comments.indexOf(comment);
        if (index < 0)
            return;
        if (deleted)
            comments.remove(index);
        else
            comments.set(index, comment);
    }
}
