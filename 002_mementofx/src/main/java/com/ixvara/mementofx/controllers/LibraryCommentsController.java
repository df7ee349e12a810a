package com.ixvara.mementofx.controllers;

import com.ixvara.memento.client3.model.EntryCommentModel3;
import com.ixvara.mementofx.db.models.LocalLibrary;

import javafx.event.ActionEvent;
import javafx.collections.ObservableList;
import javafx.scene.control.ListView;

/**
 * All comments of a library, in a pane beside the entries.
 */
public class LibraryCommentsController {
    public ListView<EntryCommentModel3> commentsList;

    private LibraryController owner;

    public void init(LocalLibrary library, ObservableList<EntryCommentModel3> comments, LibraryController owner) {
        this.owner = owner;
        commentsList.setItems(comments);
    }

    /**
     * Shows the newest comment.
     */
    public void onOpen() {
        commentsList.scrollTo(commentsList.getItems().size() - 1);
    }

    public void onClose(ActionEvent actionEvent) {
        owner.onCloseCommentsPane(actionEvent);
    }
}
