package com.ixvara.mementofx.db;

import com.ixvara.mementofx.db.models.Entry;
import com.ixvara.mementofx.db.models.FieldTemplate;
import com.ixvara.mementofx.db.models.LocalLibrary;

import java.util.List;

import javafx.collections.ObservableList;
import javafx.concurrent.Service;
import javafx.concurrent.Task;

/**
 * Finds the fields (and names) whose values are not unique among the entries.
 */
public class ValidationEntriesService extends Service<List<FieldTemplate>> {
    private final LocalLibrary library;
    private final ObservableList<Entry> entries;

    public ValidationEntriesService(LocalLibrary library, ObservableList<Entry> entries) {
        this.library = library;
        this.entries = entries;
    }

    @Override
    protected Task<List<FieldTemplate>> createTask() {
        throw new UnsupportedOperationException();
    }
}
