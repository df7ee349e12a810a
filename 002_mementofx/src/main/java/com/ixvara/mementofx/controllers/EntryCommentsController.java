package com.ixvara.mementofx.controllers;

import com.ixvara.memento.client3.model.EntryCommentModel3;
import com.ixvara.mementofx.db.models.Entry;
import com.ixvara.mementofx.db.models.LocalLibrary;
import com.ixvara.mementofx.history.EntryRevision;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableBooleanValue;
import javafx.beans.value.ObservableObjectValue;
import javafx.collections.ObservableList;

/**
 * The comments and history of the selected entry.
 */
public class EntryCommentsController {
    private final ObjectProperty<EntryRevision> currentRevision = new SimpleObjectProperty<>();

    public void init(LocalLibrary library, ObservableObjectValue<Entry> selectedEntry, ObservableList<EntryCommentModel3> comments) {
        throw new UnsupportedOperationException();
    }

    public ObservableBooleanValue isVisibleRevision() {
        throw new UnsupportedOperationException();
    }

    /**
     * The revision being shown, or null.
     */
    public ObjectProperty<EntryRevision> currentRevision() {
        return currentRevision;
    }

    public void updateHistoryIfOpen() {
        throw new UnsupportedOperationException();
    }
}
