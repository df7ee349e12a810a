package com.ixvara.mementofx.controllers;

import com.ixvara.mementofx.db.models.FieldTemplate;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.layout.VBox;

/**
 * Warns about entries whose name or unique fields are not unique.
 */
public class NonUniqueEntriesController {
    private final ObservableList<FieldTemplate> nonUniqueFields = FXCollections.observableArrayList();

    public void init(VBox pane, String libraryUuid) {
        throw new UnsupportedOperationException();
    }

    public ObservableList<FieldTemplate> getNonUniqueFields() {
        return nonUniqueFields;
    }
}
