package com.ixvara.mementofx.client;

import com.ixvara.mementofx.db.models.LocalLibrary;

import javafx.concurrent.Service;
import javafx.concurrent.Task;

/**
 * Pulls a library's entries from the cloud.
 */
public class PullEntriesService extends Service<Void> {
    private final LocalLibrary library;

    public PullEntriesService(LocalLibrary library) {
        this.library = library;
    }

    @Override
    protected Task<Void> createTask() {
        throw new UnsupportedOperationException();
    }
}
