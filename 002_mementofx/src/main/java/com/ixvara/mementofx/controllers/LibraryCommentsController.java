package com.ixvara.mementofx.controllers;

import com.ixvara.memento.client3.model.EntryCommentModel3;
import com.ixvara.mementofx.db.models.LocalLibrary;

import javafx.event.ActionEvent;
import javafx.collections.ObservableList;
import javafx.scene.control.Button;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;

/**
 * All comments of a library, in a pane beside the entries: a comment on an entry opens it, and
 * comments on the library itself ("root") are added here.
 */
public class LibraryCommentsController {
    public ListView<EntryCommentModel3> commentsList;
    public Button openButton;
    public TextField commentText;
    public Button addCommentButton;

    private LocalLibrary library;
    private LibraryController owner;

    public void init(LocalLibrary library, ObservableList<EntryCommentModel3> comments, LibraryController owner) {
        this.library = library;
        this.owner = owner;
        commentsList.setItems(comments);
        EntryCommentsController.setCommentCells(commentsList);
        openButton.disableProperty().bind(commentsList.getSelectionModel().selectedItemProperty().isNull());
        addCommentButton.disableProperty().bind(commentText.textProperty().isEmpty());
        commentsList.addEventHandler(MouseEvent.MOUSE_CLICKED, event -> {
            if (event.getClickCount() == 2 && commentsList.getSelectionModel().getSelectedItem() != null)
                onOpenEntry(null);
        });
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

    /**
     * Back to the entries, with the commented entry selected; a library comment selects none.
     */
    public void onOpenEntry(ActionEvent actionEvent) {
        EntryCommentModel3 comment = commentsList.getSelectionModel().getSelectedItem();
        onClose(actionEvent);
        owner.openViewEntryByComment(comment);
    }

    public void onAddComment(ActionEvent actionEvent) {
        EntryCommentsController.addComment(library, "root", commentText.getText());
        commentText.clear();
    }
}
