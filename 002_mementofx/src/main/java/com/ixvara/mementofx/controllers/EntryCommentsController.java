package com.ixvara.mementofx.controllers;

import com.ixvara.memento.client3.model.EntryCommentModel3;
import com.ixvara.mementofx.db.models.Entry;
import com.ixvara.mementofx.db.models.LocalLibrary;
import com.ixvara.mementofx.history.EntryRevision;

import java.util.function.Predicate;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableBooleanValue;
import javafx.beans.value.ObservableObjectValue;
import javafx.collections.ObservableList;
import javafx.scene.control.ListView;

/**
 * The comments and history of the selected entry.
 */
public class EntryCommentsController {
    private final ObjectProperty<EntryRevision> currentRevision = new SimpleObjectProperty<>();

    public ListView<EntryCommentModel3> commentsList;

    /**
     * Lists the comments on the selected entry.
     */
    public void init(LocalLibrary library, ObservableObjectValue<Entry> selectedEntry, ObservableList<EntryCommentModel3> comments) {
        var entryComments = comments.filtered(c -> false);
        entryComments.predicateProperty().bind(Bindings.createObjectBinding(() -> (Predicate<EntryCommentModel3>) c ->
                selectedEntry.get() != null && selectedEntry.get().getUUID().equals(c.entryId), selectedEntry));
        commentsList.setItems(entryComments);
    }

    public ObservableBooleanValue isVisibleRevision() {
        return currentRevision.isNotNull();
    }

    /**
     * The revision being shown, or null.
     */
    public ObjectProperty<EntryRevision> currentRevision() {
        return currentRevision;
    }

    /**
     * Reloads the entry's history when it is shown. This pane shows no history yet, so there is
     * nothing to reload.
     */
    public void updateHistoryIfOpen() {
    }
}
