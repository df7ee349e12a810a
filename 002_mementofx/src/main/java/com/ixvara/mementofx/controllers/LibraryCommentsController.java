package com.ixvara.mementofx.controllers;

import com.ixvara.memento.client3.model.EntryCommentModel3;
import com.ixvara.mementofx.db.models.LocalLibrary;

import javafx.collections.ObservableList;

/**
 * All comments of a library, in a pane beside the entries.
 */
public class LibraryCommentsController {

    public void init(LocalLibrary library, ObservableList<EntryCommentModel3> comments, LibraryController owner) {
        throw new UnsupportedOperationException();
    }

    public void onOpen() {
        throw new UnsupportedOperationException();
    }
}
