package com.ixvara.mementofx.client;

import com.ixvara.mementofx.db.models.LocalLibrary;

import javafx.concurrent.Service;
import javafx.concurrent.Task;

/**
 * Pushes a library's committed structure changes to the cloud.
 */
public class PushModelService extends Service<Void> {
    private final LocalLibrary library;

    public PushModelService(LocalLibrary library) {
        this.library = library;
    }

    @Override
    protected Task<Void> createTask() {
        throw new UnsupportedOperationException();
    }
}
