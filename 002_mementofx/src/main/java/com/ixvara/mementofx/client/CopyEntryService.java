package com.ixvara.mementofx.client;

import com.ixvara.mementofx.db.models.Entry;

import javafx.concurrent.Service;
import javafx.concurrent.Task;

/**
 * Makes an unsaved copy of an entry.
 */
public class CopyEntryService extends Service<Entry> {
    private final Entry entry;

    public CopyEntryService(Entry entry) {
        this.entry = entry;
    }

    @Override
    protected Task<Entry> createTask() {
        throw new UnsupportedOperationException();
    }
}
