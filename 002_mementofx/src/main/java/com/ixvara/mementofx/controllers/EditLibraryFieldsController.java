package com.ixvara.mementofx.controllers;

import com.ixvara.droidbase.lib.EntryPages;
import com.ixvara.mementofx.db.models.FieldTemplate;
import com.ixvara.mementofx.db.models.LocalLibrary;

import java.util.Collection;
import java.util.List;

import javafx.beans.value.ObservableBooleanValue;

/**
 * The fields tab of the library editor: title, icon, fields, entry pages and options.
 */
public class EditLibraryFieldsController {

    public ObservableBooleanValue getSaveDisableBinding() {
        throw new UnsupportedOperationException();
    }

    public void setLibrary(LocalLibrary library, Collection<FieldTemplate> templates) {
        throw new UnsupportedOperationException();
    }

    public String getLibraryTitle() {
        throw new UnsupportedOperationException();
    }

    public String getLibraryIconId() {
        throw new UnsupportedOperationException();
    }

    public EntryPages getEntryPages() {
        throw new UnsupportedOperationException();
    }

    public boolean isChangedEntryPages(EntryPages pages) {
        throw new UnsupportedOperationException();
    }

    public boolean isUniqueNames() {
        throw new UnsupportedOperationException();
    }

    /**
     * New and edited templates.
     */
    public List<FieldTemplate> getChangedTemplates() {
        throw new UnsupportedOperationException();
    }

    public List<FieldTemplate> getAllTemplates() {
        throw new UnsupportedOperationException();
    }
}
