package com.ixvara.mementofx.controllers;

import com.ixvara.mementofx.client.LibraryAccessManager;
import com.ixvara.mementofx.db.models.Entry;
import com.ixvara.mementofx.db.models.LocalLibrary;

import javafx.beans.value.ObservableBooleanValue;
import javafx.beans.value.ObservableObjectValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;

/**
 * The toolbar above the entry card.
 */
public class EntryActionToolbarController {

    public void init(LocalLibrary library, LibraryAccessManager accessManager, ObservableObjectValue<Entry> selectedEntry,
                     ObservableBooleanValue isFavorite) {
        throw new UnsupportedOperationException();
    }

    public void optionReportButton(LocalLibrary library, ObservableObjectValue<Entry> selectedEntry) {
        throw new UnsupportedOperationException();
    }

    public void setDeleteCallback(EventHandler<ActionEvent> callback) {
        throw new UnsupportedOperationException();
    }

    public void setEditCallback(EventHandler<ActionEvent> callback) {
        throw new UnsupportedOperationException();
    }

    public void setRestoreCallback(EventHandler<ActionEvent> callback) {
        throw new UnsupportedOperationException();
    }

    public void setCopyCallback(EventHandler<ActionEvent> callback) {
        throw new UnsupportedOperationException();
    }

    public void setAddToFavoriteCallback(EventHandler<ActionEvent> callback) {
        throw new UnsupportedOperationException();
    }

    public void setRemoveFromFavoriteCallback(EventHandler<ActionEvent> callback) {
        throw new UnsupportedOperationException();
    }
}
