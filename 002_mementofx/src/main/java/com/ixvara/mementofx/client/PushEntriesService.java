package com.ixvara.mementofx.client;

import com.ixvara.mementofx.db.models.LocalLibrary;

import javafx.concurrent.Service;
import javafx.concurrent.Task;

/**
 * Pushes a library's changed entries to the cloud.
 */
public class PushEntriesService extends Service<Void> {
    private final LocalLibrary library;

    public PushEntriesService(LocalLibrary library) {
        this.library = library;
    }

    @Override
    protected Task<Void> createTask() {
        throw new UnsupportedOperationException();
    }
}
