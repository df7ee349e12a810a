/*
 * Binds the entry toolbar to the access manager's rights, the selected entry and its favorite
 * flag; the owner attaches the actions through the set…Callback methods. Restore and the two
 * favorite buttons take part in layout only while visible, so hidden ones leave no gap.
 * ReportTemplatesStorage sets up the print button and its menu with a list that follows the
 * selection.
 */
package com.ixvara.mementofx.controllers;

import com.ixvara.mementofx.client.LibraryAccessManager;
import com.ixvara.mementofx.db.models.Entry;
import com.ixvara.mementofx.db.models.LocalLibrary;
import com.ixvara.mementofx.reports.ReportTemplatesStorage;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ListProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.value.ObservableBooleanValue;
import javafx.beans.value.ObservableObjectValue;
import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;
import javafx.scene.control.MenuButton;

/**
 * The toolbar above the entry card.
 */
public class EntryActionToolbarController {
    public Button editButton;
    public Button copyButton;
    public Button deleteButton;
    public Button restoreButton;
    public Button addToFavoriteButton;
    public Button removeFromFavoriteButton;
    public Button printButton;
    public MenuButton printButtonMenu;

    public void init(LocalLibrary library, LibraryAccessManager accessManager, ObservableObjectValue<Entry> selectedEntry,
                     ObservableBooleanValue isFavorite) {
        // Edit and restore both follow the edit right.
        editButton.disableProperty().bind(Bindings.not(accessManager.canEdit()));
        restoreButton.disableProperty().bind(Bindings.not(accessManager.canEdit()));
        // Restore is offered only for an entry in the trash.
        restoreButton.visibleProperty().bind(Bindings.createBooleanBinding(() ->
                selectedEntry.get() != null && selectedEntry.get().getStatus() == Entry.STATUS_DELETED, selectedEntry));
        // Unmanaged while hidden, so the hidden button takes no room in the toolbar.
        restoreButton.managedProperty().bind(restoreButton.visibleProperty());
        copyButton.disableProperty().bind(Bindings.not(accessManager.canCreate()));
        deleteButton.disableProperty().bind(Bindings.not(accessManager.canDelete()));
        // Exactly one of the two favorite buttons shows at a time.
        addToFavoriteButton.visibleProperty().bind(Bindings.not(isFavorite));
        removeFromFavoriteButton.visibleProperty().bind(isFavorite);
        addToFavoriteButton.managedProperty().bind(addToFavoriteButton.visibleProperty());
        removeFromFavoriteButton.managedProperty().bind(removeFromFavoriteButton.visibleProperty());
        optionReportButton(library, selectedEntry);
    }

    /**
     * The print button prints the entry selected at the click.
     */
    public void optionReportButton(LocalLibrary library, ObservableObjectValue<Entry> selectedEntry) {
        // Holds an empty list with no selection, otherwise a one-item list rebuilt on each
        // selection change.
        ListProperty<Entry> selected = new SimpleListProperty<>();
        selected.bind(Bindings.createObjectBinding(() -> selectedEntry.get() != null
                ? FXCollections.observableArrayList(selectedEntry.get()) : FXCollections.observableArrayList(), selectedEntry));
        ReportTemplatesStorage.optionMenuButtons(library, selected, printButton, printButtonMenu);
    }

    /**
     * Each setter replaces the button's earlier handler, so calling it again swaps the callback.
     */
    public void setDeleteCallback(EventHandler<ActionEvent> callback) {
        deleteButton.setOnAction(callback);
    }

    public void setEditCallback(EventHandler<ActionEvent> callback) {
        editButton.setOnAction(callback);
    }

    public void setRestoreCallback(EventHandler<ActionEvent> callback) {
        restoreButton.setOnAction(callback);
    }

    public void setCopyCallback(EventHandler<ActionEvent> callback) {
        copyButton.setOnAction(callback);
    }

    public void setAddToFavoriteCallback(EventHandler<ActionEvent> callback) {
        addToFavoriteButton.setOnAction(callback);
    }

    public void setRemoveFromFavoriteCallback(EventHandler<ActionEvent> callback) {
        removeFromFavoriteButton.setOnAction(callback);
    }
}
