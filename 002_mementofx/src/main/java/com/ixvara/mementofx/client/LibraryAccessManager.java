package com.ixvara.mementofx.client;

import com.ixvara.memento.client3.model.LibraryRightModel3;
import com.ixvara.mementofx.db.models.Entry;
import com.ixvara.mementofx.db.models.FieldTemplate;
import com.ixvara.mementofx.db.models.LocalLibrary;

import java.util.Map;

import javafx.beans.value.ObservableBooleanValue;
import javafx.collections.ObservableList;

/**
 * The current user's rights on a library, which may depend on the selected entries.
 */
public class LibraryAccessManager {
    private final LocalLibrary library;
    private final ObservableList<Entry> selectedEntries;

    public LibraryAccessManager(LocalLibrary library, ObservableList<Entry> selectedEntries) {
        this.library = library;
        this.selectedEntries = selectedEntries;
    }

    public ObservableBooleanValue canCreate() {
        throw new UnsupportedOperationException();
    }

    public ObservableBooleanValue canDelete() {
        throw new UnsupportedOperationException();
    }

    public ObservableBooleanValue canEdit() {
        throw new UnsupportedOperationException();
    }

    public ObservableBooleanValue canEditAny() {
        throw new UnsupportedOperationException();
    }

    public Map<String, FieldTemplate> visibleFields(Map<String, FieldTemplate> fields) {
        throw new UnsupportedOperationException();
    }

    public boolean isFieldVisible(FieldTemplate field) {
        throw new UnsupportedOperationException();
    }

    public void setRight(LibraryRightModel3 right) {
        throw new UnsupportedOperationException();
    }
}
