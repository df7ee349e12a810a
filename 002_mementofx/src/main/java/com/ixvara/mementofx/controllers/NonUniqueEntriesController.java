/*
 * Shows a warning pane while the list of non-unique fields is not empty; callers fill that list
 * through getNonUniqueFields, and the pane's visibility and the label's text follow it by binding.
 */
package com.ixvara.mementofx.controllers;

import com.ixvara.mementofx.db.models.FieldTemplate;

import java.util.stream.Collectors;

import javafx.beans.binding.Bindings;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

/**
 * Warns about entries whose name or unique fields are not unique.
 */
public class NonUniqueEntriesController {
    /**
     * A null element stands for the entry name and is shown as "name"; any other element is shown
     * by its title.
     */
    private final ObservableList<FieldTemplate> nonUniqueFields = FXCollections.observableArrayList();

    public Label nonUniqueLabel;

    public void init(VBox pane, String libraryUuid) {
        // Binding managed to visible makes the hidden pane take no layout space.
        pane.managedProperty().bind(pane.visibleProperty());
        pane.visibleProperty().bind(Bindings.isNotEmpty(nonUniqueFields));
        // Example: the list [null, a field titled Code] gives "Entries are not unique: name,
        // Code".
        nonUniqueLabel.textProperty().bind(Bindings.createStringBinding(() -> "Entries are not unique: " + nonUniqueFields.stream()
                .map(f -> f != null ? f.getTitle() : "name").collect(Collectors.joining(", ")), nonUniqueFields));
    }

    public ObservableList<FieldTemplate> getNonUniqueFields() {
        return nonUniqueFields;
    }
}
