/*
 * Builds, on a background thread, a new entry in the same library with the same templates and
 * values as the source. The copy is returned without being persisted.
 */
package com.ixvara.mementofx.client;

import com.ixvara.mementofx.db.models.Entry;
import com.ixvara.mementofx.db.models.EntryField;

import java.util.stream.Collectors;

import javafx.concurrent.Service;
import javafx.concurrent.Task;

/**
 * Makes an unsaved copy of an entry: a new entry with the same field values.
 */
public class CopyEntryService extends Service<Entry> {
    private final Entry entry;

    public CopyEntryService(Entry entry) {
        this.entry = entry;
    }

    @Override
    protected Task<Entry> createTask() {
        return new Task<Entry>() {
            @Override
            protected Entry call() {
                // The templates come from the source's own fields, so the copy has exactly the
                // same field set.
                Entry copy = Entry.createEmpty(entry.getFields().stream().map(EntryField::getTemplate).collect(Collectors.toList()), entry.getLibUUID());
                // Fields are matched by template UUID.
                entry.getFields().forEach(f -> copy.getField(f.getTemplate().getUuid()).setValue(f.getValue()));
                return copy;
            }
        };
    }
}
